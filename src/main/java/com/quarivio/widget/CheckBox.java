/*
 * A horizontal row of a fixed-size icon and a text label that flips a boolean on each click and
 * reports every change to one OnCheckedChangeListener. A newly set listener is called at once with
 * the current value, and afterwards by clicks and by setChecked. So it sees both the initial state
 * and every later one.
 */
package com.quarivio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 复选框组件 用于表示多选
 * 
 */
public class CheckBox extends LinearLayout {
	/**
	 * 复选框状态改变事件回调类
	 * 
	 * 
	 */
	public static interface OnCheckedChangeListener {
		/**
		 * 复选框状态改变事件回调
		 * 
		 * @param view
		 *            复选框组件对象
		 * @param checked
		 *            选中时为true 取消时为false
		 */
		void onCheckedChanged(CheckBox view, boolean checked);
	}

	/**
	 * Icon and text sizes are raw pixels: addView takes pixel width and height, and the text size
	 * is set with COMPLEX_UNIT_PX.
	 */
	public static final int ICON_WIDTH = 56;
	public static final int ICON_HEIGHT = 50;

	public static final float TEXT_SIZE = 28;
	private ImageView imageView;

	private TextView textView;
	private boolean checked = false;
	private OnCheckedChangeListener listener;

	public CheckBox(Context context) {
		super(context);
		setup(context);
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private final void setup(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		imageView = new ImageView(context);
		this.addView(imageView, ICON_WIDTH, ICON_HEIGHT);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		this.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		setOnCheckedChangeListener(new CheckBoxImageListener() {
		});

		setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				checked = !checked;
				listener.onCheckedChanged(CheckBox.this, checked);
			}
		});
	}

	public final ImageView getImageView() {
		return imageView;
	}

	public final TextView getTextView() {
		return textView;
	}

	/**
	 * Only the field is replaced. The views added in setup stay in the layout, and setText and
	 * setTextColor then act on the new TextView.
	 */
	public final void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public final void setTextView(TextView textView) {
		this.textView = textView;
	}

	public final void setText(String text) {
		this.textView.setText(text);
	}

	public final void setTextColor(int textColor) {
		this.textView.setTextColor(textColor);
	}

	public final boolean isChecked() {
		return checked;
	}

	/**
	 * 选中/取消指定组件
	 * 
	 * @param checked
	 *            选中时为true 取消时为false
	 */
	public final void setChecked(boolean checked) {
		this.checked = checked;

		if (listener != null) {
			listener.onCheckedChanged(this, this.checked);
		}
	}

	public final void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		// Calls the new listener immediately with the current state, so it can draw the initial
		// look.
		this.listener.onCheckedChanged(this, this.checked);
	}

	/**
	 * Taking every touch here keeps the icon and label from handling it, so the whole row acts as
	 * one click target.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
