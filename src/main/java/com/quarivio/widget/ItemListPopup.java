/*
 * Shows a list of items of type M in a PopupWindow whose content is inflated from a layout holding
 * a ListView. The adapter reads the items field on every call, so the add methods and setItemList
 * change what it draws, and the subclass builds each row in generateItemView. showAsDropDown
 * places the popup under an anchor and makes it focusable and dismissible by outside touches.
 */
package com.quarivio.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarivio.util.ViewHierarchyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemListPopup<M> {
	protected PopupWindow popupWindow;
	protected ListView listView;
	protected List<M> items = new ArrayList<M>();
	protected Context context;

	public ItemListPopup(Context context, int layoutResID, int listViewID, int width, int height) {
		super();
		this.context = context;
		View contentView = ViewHierarchyUtils.computeLayout(context, layoutResID);
		listView = (ListView) contentView.findViewById(listViewID);
		listView.setAdapter(new ItemListAdapter());
		popupWindow = new PopupWindow(contentView, width, height);
		// A non-null background lets the window close on outside touches once setOutsideTouchable
		// is on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void addItems(M[] itemCollection) {
		for (M item : itemCollection) {
			items.add(item);
		}
	}

	public void addItems(Collection<M> itemCollection) {
		items.addAll(itemCollection);
	}

	public void addItem(M item) {
		items.add(item);
	}

	public void showAsDropDown(View anchorView) {
		// The y offset of -1 lifts the popup one pixel so it overlaps the anchor's bottom edge.
		popupWindow.showAsDropDown(anchorView, 0, -1);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Applies the focus and outside-touch settings, made after the window was shown.
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public List<M> getItemList() {
		return items;
	}

	public void setItemList(List<M> itemList) {
		// The caller's list is used directly, so later changes to it reach the adapter.
		this.items = itemList;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);
	}

	public abstract View generateItemView(int position, View convertView, ViewGroup parent, List<M> items);

	private final class ItemListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public M getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they change when items shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return generateItemView(position, convertView, parent, items);
		}
	}
}
