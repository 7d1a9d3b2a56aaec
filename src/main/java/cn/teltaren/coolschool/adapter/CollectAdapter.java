/*
 * Shows a list of Collect items, one row each with its title and the time it was collected, taking
 * the items from the list that ListDataAdapter holds. Rows are recycled through an ItemViewHolder
 * kept as the view's tag, so the text views are looked up only when a row is first built.
 */
package cn.teltaren.coolschool.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Collect;

import com.quarivio.template.listview.ListDataAdapter;
import com.quarivio.util.ViewHierarchyUtils;

import java.util.List;

public class CollectAdapter extends ListDataAdapter<Collect>{
	
	private Activity activity;
	private List<Collect> collects;
	
	public CollectAdapter(Activity activity){
		this.activity = activity;
		// getView takes getData() again, since setData replaces this list.
		this.collects = getData();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// The field is refreshed from getData() on each bind, and position indexes into that list,
		// so position must be within its range.
		collects = getData();
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_collect);			
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);			
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		holder.title.setText(collects.get(position).getTitle());
		holder.time.setText("收藏于 " + collects.get(position).getTime());
		return convertView;
	}
}
