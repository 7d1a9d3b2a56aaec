/*
 * A five-star row where the first N stars use the filled image and the rest the empty one. states
 * mirrors the row with 1 or 0, and currentProgress is its count of 1s. A touch maps the x position
 * to a star count, and setCurrentProgress sets the count directly.
 */
package com.quarivio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.coolschool.R;

public class RatingBar extends LinearLayout {

	private static final String TAG = "RatingBar";

	private static final int STAR_WIDTH = 31;
	private static final int STAR_HEIGHT = 60;

	private int[] starResources = new int[] {
			R.drawable.public_evaluted_icon,
			R.drawable.public_unevaluted_icon
	};

	private Resources resources;
	private ImageView[] stars;
	private int currentProgress = 5;
	private int[] states;

	private boolean touchEnabled = true;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;

		// Fills the stars below the given count: 3 fills stars 0 to 2 and 0 empties all. Values
		// above 5 fill every star while the value is stored as given.
		updateStars(currentProgress - 1);
		this.invalidate();
	}

	/**
	 * 设置是否允许触摸评价
	 * 
	 * @param touchEnable
	 */
	public void setTouchEnable(boolean touchEnable) {
		this.touchEnabled = touchEnable;
	}

	private void initViews(Context context) {
		resources = getResources();

		ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(STAR_WIDTH, STAR_HEIGHT);

		stars = new ImageView[5];

		int i = 0;

		for (; i < stars.length; i++) {

			stars[i] = new ImageView(context);
			stars[i].setLayoutParams(imageParams);
			stars[i].setImageResource(starResources[0]);

			this.addView(stars[i]);
		}

		states = new int[5];
		for (i = 0; i < states.length; i++) {
			states[i] = 1;
		}

	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public boolean onTouchEvent(MotionEvent event) {

		if (touchEnabled) {

			float x = event.getX();

			int len = stars[0].getMeasuredWidth();

			// Ceiling division: with 31 px stars, x 40 gives (30 + 40) / 31 = 2 stars. x 0 gives 0
			// and leaves the rating unchanged.
			int enabledStarCount = (int) ((len - 1 + x) / len);

			// Each call repaints every star, so only the last one, updateStars(count - 1), decides
			// the result.
			for (int i = 0; i < enabledStarCount; i++) {
				updateStars(i);
			}

			currentProgress = countSelected();

			return true;
		} else {
			// Touches are consumed even when rating by touch is disabled.
			return true;
		}

	}

	private int countSelected() {

		int count = 0;

		for (int i = 0; i < states.length; i++) {
			if (states[i] == 1) {
				count++;
			}
		}
		return count;
	}

	private void updateStars(int index) {
		for (int i = 0; i < stars.length; i++) {

			stars[i].setImageResource(i <= index ? starResources[0]
					: starResources[1]);
			states[i] = (i <= index ? 1 : 0);
		}

	}

}
