/*
 * Draws a ring sized to the smaller side of the view. A white full circle sits under an orange arc
 * that sweeps clockwise from the top by progress/maxProgress, with the whole-number percentage
 * centered inside.
 */
package com.quarivio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.teltaren.coolschool.R;

/**
 * 圆形进度条组件
 * 
 */
public class CircleProgressBar extends View {

	private float maxProgress = 100;
	private float progress = 0;
	private int strokeWidth = 20;
	private RectF arcBounds = new RectF();
	private Paint paint = new Paint();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int h = this.getHeight();
		int w = this.getWidth();

		// Example: a 100x150 view gives length 100 and stroke 10, so the bounds are left 10, top
		// 35, right 90, bottom 115, inset from a centered 100 px square.
		int length = w > h ? h : w;
		strokeWidth = length / 10;

		arcBounds.right = (w / 2 + length / 2 - strokeWidth);
		arcBounds.bottom = (h / 2 + length / 2 - strokeWidth);

		arcBounds.left = (w / 2 - length / 2 + strokeWidth);
		arcBounds.top = (h / 2 - length / 2 + strokeWidth);

		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.TRANSPARENT);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		// 绘制简单圆环
		canvas.drawArc(arcBounds, -90, 360, false, paint);

		paint.setColor(getContext().getResources().getColor(
				R.color.orange_light));
		float percentage = this.progress / this.maxProgress;
		// 绘制进度环
		canvas.drawArc(arcBounds, -90, 360 * percentage, false, paint);

		// Truncated, not rounded: progress 33.7 of 100 shows 33%.
		int percent = (int) (percentage * 100);

		String text = new StringBuilder(String.valueOf(percent)).append("%")
				.toString();

		int textHeight = length / 4;

		paint.setTextSize(textHeight);

		int textWidth = (int) paint.measureText(text, 0, text.length());

		paint.setStyle(Paint.Style.FILL);

		// Text size is a quarter of the side. x subtracts half the measured width, and the
		// baseline sits half a text height below center.
		canvas.drawText(text, w / 2 - textWidth / 2, h / 2 + textHeight / 2,
				paint);

	}

	public final float getMaxProgress() {
		return maxProgress;
	}

	public final void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * 设置进度值
	 * 
	 * @param progress
	 */
	public final void setProgress(float progress) {
		this.progress = progress;

		this.invalidate();
	}

	public final float getProgress() {
		return progress;
	}

	/**
	 * Uses postInvalidate, so it can be called from a background thread; setProgress uses
	 * invalidate and belongs on the UI thread.
	 */
	public final void setProgressNotInUiThread(float progress) {
		this.progress = progress;
		this.postInvalidate();
	}
}
