/*
 * Builds a full-width popup menu with two buttons, labelled by first and second, which share the
 * caller's click listener, and a cancel button that dismisses it. The window is focusable with a
 * transparent background. A touch listener on the content root dismisses it when a touch is
 * released above the popwindow view.
 */
package com.quarivio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quarivio.util.ViewHierarchyUtils;

import cn.teltaren.coolschool.R;

public class TakePhotoPopupWindow extends PopupWindow {
	protected Button takePhotoButton, pickPhotoButton, cancelButton;
	public RelativeLayout popMenuView;

	public TakePhotoPopupWindow(Context context, View.OnClickListener itemsOnClick, String first, String second) {
		super(context);
		popMenuView = (RelativeLayout) ViewHierarchyUtils.computeLayout(context, R.layout.takephoto_poppupwindow);

		takePhotoButton = (Button) popMenuView.findViewById(R.id.btn_take_photo);
		takePhotoButton.setText(first);

		pickPhotoButton = (Button) popMenuView.findViewById(R.id.btn_pick_photo);
		pickPhotoButton.setText(second);

		cancelButton = (Button) popMenuView.findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// Both buttons call the same listener, which must tell them apart by view id and dismiss
		// the popup itself if it should close.
		takePhotoButton.setOnClickListener(itemsOnClick);
		pickPhotoButton.setOnClickListener(itemsOnClick);

		this.setContentView(popMenuView);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.animation);

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Dismiss when the touch is released above the menu
		popMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// For example, top=400 and release at y=250 dismisses; release at y=500 does not.
				int top = popMenuView.findViewById(R.id.popwindow).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view.
				return true;
			}
		});
	}

	public View getPopMenu() {
		return popMenuView;
	}
}
