package com.quarivio.widget.photoview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

/**
 * Posts a runnable on the next animation frame, falling back to a 16 ms delay
 * on versions before API 16.
 */
public class ViewAnimationCompat {
	@SuppressLint("NewApi")
	public static void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, runnable);
		} else {
			// Before API 16, a 16 ms delay stands in for the next frame, which is one frame at 60
			// fps.
			view.postDelayed(runnable, 16);
		}
	}
}
