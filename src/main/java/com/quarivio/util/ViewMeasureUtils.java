package com.quarivio.util;

import android.view.View;

/**
 * View 测量
 * 
 */
public final class ViewMeasureUtils {

	/** 测量视图X轴的 */
	public static final int MEASURE_SPEC_X = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);

	/** 测量视图Y轴 */
	public static final int MEASURE_SPEC_Y = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);

	/**
	 * 根据xml中layout的w*h测量出视图的实际宽度
	 * 
	 * @param view
	 *            要测量的view
	 * 
	 * @return view在当前xml中的actual width
	 */
	public static int getWidth(View view) {
		// UNSPECIFIED with size 0 lets the view take its preferred size with no parent limit, so
		// match_parent has nothing to fill. This call also overwrites any previous measured size.
		view.measure(MEASURE_SPEC_X, MEASURE_SPEC_Y);
		return view.getMeasuredWidth();
	}

	/**
	 * 根据xml中layout的w*h测量出视图的实际高度
	 * 
	 * @param view
	 *            要测量的view
	 * @return view在当前xml中的actual height
	 */
	public static int getHeight(View view) {
		view.measure(MEASURE_SPEC_X, MEASURE_SPEC_Y);
		return view.getMeasuredHeight();
	}

}
