/*
 * Connects an XListView to paged loading. initView inflates the layout, finds the list and
 * blank-page views, installs an adapter that delegates rows to the ItemViewGenerator and creates
 * the message handler. Pull-to-refresh and load-more set the page action to 1 or 2 and submit a
 * DataLoadTask, which writes protocolData and messages the handler; the handler fills the adapter
 * and calls stopLoad. initView must run before any method that touches the views, page or handler.
 */
package com.quarivio.template.listview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.api.Pageable;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;

import java.util.Date;

import me.maxwin.view.XListView;

public class PageListController<M, PM extends Page, P extends Pageable<M>> implements XListView.IXListViewListener {

	XListView listView;
	RelativeLayout blankPageLayout;
	PM page;

	ListMessageHandler<M, PM, P> handler;
	Class<P> pageableClass;
	ListDataAdapter<M> adapter;
	ItemViewGenerator<M> viewTemplate;
	/**
	 * setLayoutId and setListViewId take effect only when called before initView, which reads
	 * these ids.
	 */
	int layoutId = R.layout.template_list_view;
	int listViewId = R.id.template_lv;
	/**
	 * Shared between the load task and the handler: the task sets the result, then the handler
	 * reads it after the message arrives.
	 */
	ProtocolData<PageData<M>> protocolData = new ProtocolData<PageData<M>>();
	/**
	 * Set when a refresh is submitted, not when it completes; stopLoad shows it, formatted as
	 * year-month-day hour:minute.
	 */
	Date lastRefreshTime = null;

	public final View initView(Context ctx, ItemViewGenerator<M> itemViewGenerator, Class<P> pageable, PM page) {
		this.viewTemplate = itemViewGenerator;
		this.pageableClass = pageable;
		this.page = page;
		View view = ViewHierarchyUtils.computeLayout(ctx, layoutId);
		this.blankPageLayout = (RelativeLayout) view.findViewById(R.id.blank_page);
		this.listView = (XListView) view.findViewById(listViewId);
		// An empty BitmapDrawable as selector means a pressed row draws no highlight.
		this.listView.setSelector(new BitmapDrawable());
		this.listView.setPullLoadEnable(true); // 允许上拉对数据进行加载
		this.listView.setXListViewListener(this);
		this.adapter = new ListDataAdapter<M>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return viewTemplate.generateItemView(position, convertView, parent, adapter.getData());
			}
		};
		this.listView.setAdapter(adapter);
		// The handler binds to the looper of the thread calling initView.
		this.handler = new ListMessageHandler<M, PM, P>(this);
		return view;
	}

	public final void setAdapter(ListDataAdapter<M> adapter) {
		// Only the list view gets the new adapter; the adapter field, which the handler fills and
		// getAdapter returns, keeps the one made in initView.
		listView.setAdapter(adapter);
	}

	public final ListDataAdapter<M> getAdapter() {
		return adapter;
	}

	public final PM getPage() {
		return page;
	}

	public final void setPage(PM page) {
		this.page = page;
	}

	public final RelativeLayout getBlankPageLayout() {
		return blankPageLayout;
	}

	/**
	 * 清除各种数据载入后标识(包括：下拉加载指示、刷新时间戳等).
	 */
	public final void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (lastRefreshTime != null) {

			listView.setRefreshTime(DateUtils.format(lastRefreshTime, "yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * 刷新列表数据.
	 */
	public final synchronized void refresh() {
		listView.refresh();
	}

	/**
	 * 滚动到最顶端.
	 */
	public final void smoothScrollToTop() {
		listView.smoothScrollToPosition(0);
	}

	/**
	 * 下拉刷新.
	 */
	@Override
	public void onRefresh() {
		// 1 刷新
		page.setAction(1);
		TaskExecutor.submit(new DataLoadTask<M, PM, P>(this));
		// Recorded right after submit, so it may be set before the task runs.
		lastRefreshTime = new Date();
	}

	/**
	 * 上拉加载.
	 */
	@Override
	public void onLoadMore() {
		// 2 追加
		page.setAction(2);
		TaskExecutor.submit(new DataLoadTask<M, PM, P>(this));
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setListViewId(int listViewId) {
		this.listViewId = listViewId;
	}

	public XListView getListView() {
		return listView;
	}

	public final ListMessageHandler<M, PM, P> getHandler() {
		return handler;
	}

	public void setHandler(ListMessageHandler<M, PM, P> handler) {
		this.handler = handler;
	}

	public final ProtocolData<PageData<M>> getProtocolData() {
		return protocolData;
	}

	public ListDataAdapter<M> getListViewAdapter() {
		return adapter;
	}

}
