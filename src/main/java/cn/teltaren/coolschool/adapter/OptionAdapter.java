/*
 * Shows a list of option strings as a grouped block: the first row gets a top border, the last row
 * a bottom border, and the rest a middle border. The list is held by reference, and a null list
 * gives no rows. A private holder keeps each row's text view in its tag.
 */
package cn.teltaren.coolschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.coolschool.R;

import com.quarivio.util.ViewHierarchyUtils;

import java.util.List;

public class OptionAdapter extends BaseAdapter {
	
	private List<String> options;
	private Context context;	
	
	public OptionAdapter(List<String> options, Context context){
		this.options = options;
		this.context = context;		
	}

	@Override
	public int getCount() {		
		return options != null ? options.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		return options != null ? options.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder holder = null;
		if(convertView == null){
			holder = new OptionViewHolder();
			convertView = ViewHierarchyUtils.computeLayout(context, R.layout.item_options);
			holder.textView = (TextView) convertView.findViewById(R.id.option);
			convertView.setTag(holder);
		}else{
			holder = (OptionViewHolder) convertView.getTag();
		}
		// Position 0 is checked first, so a one-item list gets the top background. With three
		// items, positions 0, 1 and 2 get the top, middle and bottom backgrounds.
		if(position == 0){
			convertView.setBackgroundResource(R.drawable.person_space_border_top);
		}else if (options.size() == position + 1){
			convertView.setBackgroundResource(R.drawable.person_space_border_buttom);
		}else{
			convertView.setBackgroundResource(R.drawable.person_space_border_middle);
		}
		holder.textView.setText(options.get(position));
		return convertView;
	}
	
	private final class OptionViewHolder{
		private TextView textView;
	}
}
