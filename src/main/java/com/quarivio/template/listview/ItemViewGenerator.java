/*
 * Callback that builds the row view for one position, given the adapter's whole data list.
 */
package com.quarivio.template.listview;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface ItemViewGenerator<M> {

	public View generateItemView(int position, View convertView, ViewGroup parent, List<M> data);

}
