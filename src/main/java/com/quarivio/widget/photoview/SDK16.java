/*
 * A static wrapper that runs a Runnable on the view's next animation frame through
 * View.postOnAnimation.
 */
package com.quarivio.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * API 16 起才有的 View 方法，单独放在此类中，低版本不会加载它
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
