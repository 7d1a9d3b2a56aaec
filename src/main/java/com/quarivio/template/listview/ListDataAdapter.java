/*
 * Adapter over a mutable item list; subclasses supply getView, while setData replaces the list and
 * addData appends to it, each notifying the attached list view.
 */
package com.quarivio.template.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List 数据适配器.
 */
public abstract class ListDataAdapter<M> extends BaseAdapter {

	/** 数据集. */
	private List<M> data;

	public ListDataAdapter() {
		data = new ArrayList<M>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public M getItem(int position) {
		// Returns null on an empty list; on a non-empty list an out-of-range position still
		// throws.
		return data.size() == 0 ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<M> getData() {
		return data;
	}

	public void setData(List<M> data) {
		// A null list becomes an empty one, which then takes the invalidated branch below.
		if (data == null) {
			data = new ArrayList<M>();
		}
		this.data = data;
		if (data.isEmpty()) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	public void addData(List<M> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(M data) {
		this.data.add(data);
		notifyDataSetChanged();
	}

}
