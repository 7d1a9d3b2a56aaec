/*
 * Lists subjects as rows, each showing an icon loaded through the shared image loader and the
 * subject's name. setData swaps in a new list and asks the list to rebind. A null list counts as
 * empty for the count and item lookups.
 */
package cn.teltaren.coolschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Subject;

import com.quarivio.util.ViewHierarchyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {


	private List<Subject> subjects;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	
	public SubjectAdapter(List<Subject> subjectItems,Context context){
		this.subjects=subjectItems;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return subjects==null?0:subjects.size();
	}

	@Override
	public Subject getItem(int position) {
		return subjects==null?null:subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change meaning after setData.
		return position;
	}
	
	public void setData(List<Subject> subjects){
		this.subjects = subjects;
		this.notifyDataSetChanged();
	}
	
	public List<Subject> getData(){
		return this.subjects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder=null;
		View retval=convertView;
		// The subject is read before the recycle check, so the position must lie inside the
		// current list, which must not be null.
		Subject subject = subjects.get(position);
		if(retval==null){
			viewHolder=new ItemViewHolder();
			retval=ViewHierarchyUtils.computeLayout(context, R.layout.item_subject_list);
			viewHolder.subjectIcon=(ImageView)retval.findViewById(R.id.subject_icon);
			viewHolder.subjectName=(TextView)retval.findViewById(R.id.subject_name);
			retval.setTag(viewHolder);
		}else{
			viewHolder=(ItemViewHolder)retval.getTag();
		}
		// The icon loads with the image loader's default display options.
		imageLoader.displayImage(subject.getIcon(), viewHolder.subjectIcon);
		viewHolder.subjectName.setText(subject.getName());
		
		return retval;
	}

}
