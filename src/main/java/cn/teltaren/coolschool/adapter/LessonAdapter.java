/*
 * Shows a flat list of video categories mixed with letter index headers, using two row layouts
 * chosen by whether an item has a pinyin name. The owner replaces the content with setList, which
 * copies the data into the adapter's own list and refreshes the view. getList returns that
 * internal list itself. Header rows are disabled, so they can't be clicked.
 */
package cn.teltaren.coolschool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.coolschool.MicroLessonActivity;
import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.VideoCategory;

import com.quarivio.util.ViewHierarchyUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter extends BaseAdapter{
	private MicroLessonActivity activity;
	private List<VideoCategory> lessons = new ArrayList<VideoCategory>();	
	
	public LessonAdapter(MicroLessonActivity activity){
		this.activity = activity;		
	}
	
	public List<VideoCategory> getList() {
		return lessons;
	}
	
	/**
	 * The list is cleared before the copy, so it matches data exactly. If data is the list
	 * returned by getList, clear empties it first and the result is an empty list. A null argument
	 * throws from addAll after the list has already been cleared.
	 */
	public final void setList(List<VideoCategory> data) {
        lessons.clear();
        lessons.addAll(data);
        notifyDataSetChanged();
    }

	// letter index headers carry no pinyin name (type 0), the lessons do (type 1)
	@Override
	public int getItemViewType(int position) {
		return lessons.get(position).getPinyinName() == null ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType, so that ListView keeps separate
		// recycle pools for headers and lesson rows.
		return 2;
	}
	
	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public Object getItem(int position) {
		return lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return lessons.get(position).getPinyinName() == null ? false : super.isEnabled(position);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoCategory lesson = lessons.get(position);
		int type = getItemViewType(position);
		ItemViewHolder holder = null;
		if(convertView == null){
			holder = new ItemViewHolder();
			switch (type) {
			case 0:
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_letter_index);
				holder.index = (TextView) convertView.findViewById(R.id.indexTv);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_lesson);
				holder.title = (TextView) convertView.findViewById(R.id.lesson_name);
				holder.keyword = (TextView) convertView.findViewById(R.id.lesson_keyword);
				holder.count = (TextView) convertView.findViewById(R.id.video_count);				
				convertView.setTag(holder);
				break;
			}			
		}else{
			// ListView only hands back a view of the same type, so the holder in the tag already
			// has the fields this type needs.
			switch (type) {
			case 0:
				holder = (ItemViewHolder) convertView.getTag();
				break;
			case 1:
				holder = (ItemViewHolder) convertView.getTag();
				break;
			}			
		}
		switch (type) {
		case 0:
			holder.index.setText(lesson.getName());
			break;
		case 1:
			holder.title.setText(lesson.getName());
			holder.keyword.setText(lesson.getKeyword());			
			// For example, a count of 5 shows "5个课件".
			holder.count.setText(lesson.getVideoCount() + "个课件");
			break;
		}
		return convertView;
	}
}
