/*
 * Shows the thumbnail of the first of several ImageFile items and opens ImageGalleryActivity with
 * every item's full source on click. When there are two or more items, a bar shows 1 and the
 * total. setSrcs stores the array and redraws, and the click reads whatever array is stored at
 * that moment.
 */
package com.quarivio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.ImageFile;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示多张照片的组件 点击显示大图浏览页面
 * 
 * Refs:
 * 
 * 		{@link com.quarivio.widget.ImageGalleryActivity}
 * 
 */
public class MultiImageView extends RelativeLayout {

	private ImageView imageView;
	private RelativeLayout bottomLayout;
	private TextView indexText;
	private TextView countText;

	public MultiImageView(Context context) {
		this(context, null);
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.widget_multi_image_view, this, true);
		imageView = (ImageView) this.findViewById(R.id.img);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.buttom_layout);
		indexText = (TextView) this.findViewById(R.id.idx_txt);
		countText = (TextView) this.findViewById(R.id.count_txt);

		setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 还没有图片时不打开
				if (sources == null) {
					return;
				}
				// 显示浏览大图页面
				Intent intent = new Intent(MultiImageView.this.getContext(),
						ImageGalleryActivity.class);

				// Copies each item's getSrc, not its thumbnail, in the order the gallery pages
				// through. An empty array passes the null check and starts the gallery with no
				// URLs.
				String[] src = new String[sources.length];

				for (int i = 0; i < sources.length; i++) {
					src[i] = sources[i].getSrc();
				}

				intent.putExtra(ImageGalleryActivity.EXTRA_IMAGES, src);

				getContext().startActivity(intent);
			}
		});

	}

	private ImageFile[] sources;

	public void setSrcs(ImageFile[] imgs) {
		this.sources = imgs;

		refreshViews();
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private void refreshViews() {
		// Null or empty input returns before touching the views, so they keep whatever the
		// previous array showed.
		if (sources == null || sources.length == 0) {
			return;
		}

		imageLoader.displayImage(sources[0].getThumbnail(), imageView);

		if (sources.length > 1) {
			bottomLayout.setVisibility(View.VISIBLE);
			// The index always reads 1 because only the first image is shown.
			indexText.setText("1");
			countText.setText(String.valueOf(sources.length));

		} else {
			bottomLayout.setVisibility(View.GONE);
		}

	}
}
