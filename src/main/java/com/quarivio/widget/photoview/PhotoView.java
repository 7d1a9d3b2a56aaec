/*
 * Subclass of the uk.co.senab.photoview zoomable image view. All three constructors only forward
 * to the superclass, so every behaviour comes from the parent.
 */
package com.quarivio.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片视图（双指缩放、双击放大、拖动），基于 Chris Banes 的 PhotoView 库
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
}
