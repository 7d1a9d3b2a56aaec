/*
 * Shows one row per collection type from a list passed in at construction: an icon loaded by
 * Universal Image Loader, the type's name, and how many items it holds. The adapter keeps the list
 * by reference, so changes to it appear only after the owner notifies the adapter. A null list
 * gives zero rows.
 */
package cn.teltaren.coolschool.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Collect;

import com.quarivio.util.ViewHierarchyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectTypeAdapter extends BaseAdapter {
	
	private List<Collect> collectTypes;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Activity activity;
	
	public CollectTypeAdapter(List<Collect> collectTypes, Activity activity){
		this.collectTypes = collectTypes;
		this.activity = activity;
		// Icons are cached in memory and on disc, so scrolling back to a row reuses the loaded
		// bitmap instead of fetching it again.
		options = new DisplayImageOptions.Builder()			 
			  .cacheInMemory(true)
			  .cacheOnDisc(true)
			  .build();
	}

	@Override
	public int getCount() {
		return this.collectTypes != null ? this.collectTypes.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		Collect collectType = collectTypes.get(position);
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_personal_collect);
			holder.icon = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.title = (TextView) convertView.findViewById(R.id.type_title);
			holder.count = (TextView) convertView.findViewById(R.id.collect_num);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}		
		// The loader is called on every bind, including for recycled rows, so the image view is
		// given the icon for the current position.
		imageLoader.displayImage(collectType.getIcon(), holder.icon, options);
		holder.title.setText(collectType.getName());		
		holder.count.setText("已收藏" + collectType.getCount() + "个");		
		return convertView;
	}

}
