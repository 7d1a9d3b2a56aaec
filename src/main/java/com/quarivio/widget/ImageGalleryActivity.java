/*
 * Full-screen pager over image URLs passed in the intent under EXTRA_IMAGES. onCreate builds the
 * layout and adds a SafeViewPager whose adapter makes one page per URL. Each page holds a centered
 * CircleProgressBar fed by the image loader's callbacks and adds a zoomable PhotoView once loading
 * completes. The title shows the one-based position and total; it is updated on every page
 * selection and reset to the first page on each resume.
 */
package com.quarivio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.R;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图浏览页面
 * 
 */
public class ImageGalleryActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = ImageGalleryActivity.class
			.getSimpleName();

	/**
	 * The key is the class name plus .imgs; MultiImageView fills it with a String array.
	 */
	public static final String EXTRA_IMAGES = new StringBuilder(
			ImageGalleryActivity.class.getName()).append(".imgs").toString();

	// 标题文本框(用于显示当前图片索引/图片总数)
	private TextView titleView;
	private RelativeLayout contentLayout;

	// 大图浏览VIEW
	private ViewPager viewPager;
	private String[] imageUrls = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(ViewHierarchyUtils.computeLayout(this,
				R.layout.activity_image_gallery));

		// Requires the starting intent to carry extras holding the URL array.
		imageUrls = this
				.getIntent().getExtras().getStringArray(EXTRA_IMAGES);

		titleView = (TextView) this.findViewById(R.id.txt_title);
		contentLayout = (RelativeLayout) this.findViewById(R.id.layout_content);

		viewPager = new SafeViewPager(this);

		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(this);

		contentLayout.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 返回按钮事件
	 * 
	 * @param v
	 */
	public final void onBack(View v) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume returns to the first image. The title is set by calling onPageSelected
		// directly, since moving to the page already shown need not fire the listener.
		viewPager.setCurrentItem(0);

		this.onPageSelected(0);
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Example: position 1 with 3 URLs shows 2/3.
	 */
	public void onPageSelected(int position) {
		titleView.setText(new StringBuilder(String.valueOf(position + 1))
				.append("/").append(imageUrls.length).toString());
	}

	/**
	 * 图片适配器
	 * 
	 */
	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Each page is a RelativeLayout added to the container and returned as the page key.
		 * isViewFromObject compares that key by identity, and destroyItem removes it.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			// 新建子视图

			Log.d(TAG, new StringBuilder("position: ").append(position)
					.toString());

			final RelativeLayout layout = new RelativeLayout(
					container.getContext());

			final CircleProgressBar circleProgressBar = new CircleProgressBar(
					container.getContext());

			// 隐藏
			circleProgressBar.setVisibility(View.GONE);

			RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
					100, 100);

			progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);

			layout.addView(circleProgressBar, progressBarLayoutParams);

			ViewHierarchyUtils.computeLayout(layout);

			container.addView(layout);

			if (imageUrls != null && imageUrls.length != 0) {

				final PhotoView img = new PhotoView(container.getContext());
				// Null display options. The loading listener resets the ring to 0 of 100, and the
				// progress listener rescales it to the reported counts: current 512 of total 2048
				// draws 25%.
				imageLoader.displayImage(
						imageUrls[position],
						img,
						null,
						new SimpleImageLoadingListener() {

							public void onLoadingStarted(String imageUri,
									View view) {

								circleProgressBar.setMaxProgress(100);
								circleProgressBar
										.setProgressNotInUiThread(0.0f);

								super.onLoadingStarted(imageUri, view);
							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								circleProgressBar
										.setProgress(circleProgressBar
												.getMaxProgress());

								circleProgressBar.setVisibility(View.GONE);

								// The photo is added only after loading finishes. It comes after
								// the ring, so it draws on top, and it fills the page.
								layout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);
								super.onLoadingComplete(imageUri, view,
										loadedImage);
							}

						}, new ImageLoadingProgressListener() {

							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// The ring stays hidden until the first progress report, so a load
								// that reports none never shows it.
								circleProgressBar.setVisibility(View.VISIBLE);
								circleProgressBar.setMaxProgress(total);
								circleProgressBar
										.setProgressNotInUiThread(current);
							}
						});
			}
			return layout;
		}

		public int getCount() {
			return imageUrls.length;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * A ViewPager whose touch handlers swallow any exception and then report the event as not
	 * handled, instead of letting it propagate.
	 */
	class SafeViewPager extends ViewPager {

		public SafeViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				// 忽略触摸事件处理中的异常
			}

			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			try {
				return super.onTouchEvent(ev);
			} catch (Exception e) {
				// 忽略触摸事件处理中的异常
			}

			return false;
		}
	}
}
