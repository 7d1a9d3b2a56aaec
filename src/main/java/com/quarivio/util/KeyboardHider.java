/*
 * On construction, walks every view below the window's decor view and gives each one a single
 * shared touch listener. That listener hides the soft keyboard when a touch lands on a view that
 * is not an EditText. It returns false, so the touched views still handle their own touches. Only
 * views that exist at construction time get the listener, and setOnTouchListener replaces any
 * touch listener those views already had.
 */
package com.quarivio.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHider {

	public KeyboardHider(Activity act) {
		List<View> views = getAllViews(act);
		HideKeyboardTouchListener hideKeyboardListener = new HideKeyboardTouchListener(act);
		for (View v : views) {
			v.setOnTouchListener(hideKeyboardListener);
		}
	}

	private List<View> getAllViews(Activity act) {
		return getChildViews(act.getWindow().getDecorView());
	}

	/**
	 * Depth-first, with each child listed before its descendants; the view passed in is not
	 * included.
	 */
	private List<View> getChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getChildViews(viewchild));
			}
			return allchildren;
		} else {
			return allchildren;
		}
	}

	private class HideKeyboardTouchListener implements View.OnTouchListener {
		private Activity act;

		public HideKeyboardTouchListener(Activity act) {
			this.act = act;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (!(v instanceof EditText)) {
					InputMethodManager imm = (InputMethodManager) act
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// getCurrentFocus returns null when nothing has focus, and the resulting
						// exception is swallowed by the empty catch below.
						imm.hideSoftInputFromWindow(act.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			} catch (Exception e) {
			}
			return false;
		}
	}
}
