// Stand-in for me.maxwin.view.XListView, the pull-to-refresh ListView of the open-source XListView-Android
// project (served by no package registry), written new from its callers. Header and footer are built in
// code: one header row at position 0 (callers map position n to item n - 1) and a load-more footer that
// never produces item clicks.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f; // finger travel per pixel of header
	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";
	private static final String TIME_PREFIX = "上次更新时间：";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_READY = "松开载入更多";

	private IXListViewListener listener;
	private LinearLayout header;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private LinearLayout footer;
	private TextView footerHint;
	private int headerHeight; // the full header height, fixed in px: nothing waits for a measure
	private float lastY = -1;
	private float pullUp;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean refreshing;
	private boolean refreshAgain; // a refresh asked while one runs
	private boolean pullLoadEnabled;
	private boolean loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerHeight = dp(60);
		// Header: a row whose height is the visible part of a fixed-height content bottom-aligned in it.
		// (ListView measures a row of height 0 as unspecified, so the height is set one level down.)
		header = new LinearLayout(context);
		header.setGravity(Gravity.BOTTOM);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		content.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(dp(8), 0, 0, 0);
		headerHint = text(context, HINT_NORMAL, 15);
		headerTime = text(context, "", 12);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerHint);
		texts.addView(headerTime);
		content.addView(texts);
		header.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerRow, null, false);

		// Footer: hidden until setPullLoadEnable(true); a tap on it loads more.
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerHint = text(context, FOOTER_NORMAL, 15);
		footer.addView(footerHint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(50)));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.setVisibility(View.GONE);
		LinearLayout footerRow = new LinearLayout(context);
		footerRow.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footerRow, null, false); // before any setAdapter, and only here: added once
		// Nothing overrides setOnScrollListener, so a caller's own listener replaces this one and
		// turns off loading more on scroll; the original XListView keeps its own listener and
		// forwards events to the caller's.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the load-more footer. Off by default. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			loading = false;
			footerHint.setText(FOOTER_NORMAL);
		}
	}

	/** Sets the header's "last refreshed" label. */
	public void setRefreshTime(String time) {
		headerTime.setText(TIME_PREFIX + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	/** Starts a refresh: shows the refreshing header and calls onRefresh once. Asked while refreshing, it runs when that one stops. */
	public void refresh() {
		if (refreshing) {
			refreshAgain = true;
			return;
		}
		refreshing = true;
		headerHint.setText(HINT_LOADING);
		headerProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(headerHeight);
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** Ends the refreshing state and collapses the header, or starts the refresh asked meanwhile; no-op when not refreshing. */
	public void stopRefresh() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		if (refreshAgain) {
			refreshAgain = false;
			refresh();
			return;
		}
		headerHint.setText(HINT_NORMAL);
		headerProgress.setVisibility(View.GONE);
		// The header snaps shut at once; the original eases it back with a Scroller animation.
		setHeaderHeight(0);
	}

	/** Ends the load-more state; no-op when not loading. */
	public void stopLoadMore() {
		if (!loading) {
			return;
		}
		loading = false;
		footerHint.setText(FOOTER_NORMAL);
	}

	private void loadMore() {
		if (!pullLoadEnabled || loading) {
			return;
		}
		loading = true;
		footerHint.setText(HINT_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = header.getLayoutParams().height;
			if (!refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// Pulling the header down at the top of the list.
				setHeaderHeight((int) (visible + dy / PULL_RATIO));
				headerHint.setText(header.getLayoutParams().height > headerHeight ? HINT_READY : HINT_NORMAL);
				setSelection(0);
				return true;
			}
			if (pullLoadEnabled && !loading && getLastVisiblePosition() == getCount() - 1) {
				pullUp = Math.max(0, pullUp - dy);
				footerHint.setText(pullUp > dp(50) ? FOOTER_READY : FOOTER_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && header.getLayoutParams().height > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP && header.getLayoutParams().height > headerHeight) {
					refresh();
				} else {
					headerHint.setText(HINT_NORMAL);
					setHeaderHeight(0);
				}
			}
			if (!loading && pullUp > 0) {
				boolean ready = pullUp > dp(50) && ev.getAction() == MotionEvent.ACTION_UP;
				pullUp = 0;
				footerHint.setText(FOOTER_NORMAL);
				if (ready) {
					loadMore();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
		// Scrolled by the user to the footer, with data rows present: load more.
		if (scrollState != SCROLL_STATE_IDLE && first + visibleCount >= totalCount
				&& totalCount > getHeaderViewsCount() + getFooterViewsCount()) {
			// Reaching the end by scrolling loads more here; the original loads only after a tap
			// on the footer or a pull up past it.
			loadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private TextView text(Context context, String s, int sp) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
