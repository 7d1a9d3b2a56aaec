/*
 * Swaps the CheckBox's image to the pressed drawable when it becomes checked and to the normal
 * drawable when it becomes unchecked, on each change it hears.
 */
package com.quarivio.widget;

import cn.teltaren.coolschool.R;

public abstract class CheckBoxImageListener implements CheckBox.OnCheckedChangeListener {
	private int normalResId = R.drawable.check_box_normal;
	private int pressResId = R.drawable.check_box_press;

	@Override
	public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
		updateImage(checkBox, isChecked);
	}

	private void updateImage(CheckBox checkBox, boolean isChecked) {
		if (isChecked) {
			checkBox.getImageView().setImageResource(pressResId);
		} else {
			checkBox.getImageView().setImageResource(normalResId);
		}
	}
}
