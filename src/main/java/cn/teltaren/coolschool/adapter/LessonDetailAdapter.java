/*
 * Adapts one LessonDetail to a list with two row kinds: a header for the lesson and one row per
 * video. The data object is fixed at construction and read on every call, so the row count, the
 * header's video count and the video rows all follow its current list. getView inflates a layout
 * per type on first use, caches its views in an ItemViewHolder tag, and rebinds that holder when
 * the row is reused.
 */
package cn.teltaren.coolschool.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.LessonDetail;
import cn.teltaren.coolschool.model.VideoItem;

import com.quarivio.util.ViewHierarchyUtils;

import java.util.List;

/**
 * 知识点详情: row 0 is the lesson header (not clickable), row i (i >= 1) is video i-1. Inside
 * the XListView, whose own header takes position 0, video k sits at position k+2.
 */
public class LessonDetailAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_VIDEO = 1;

	private LessonDetail data;
	private Activity activity;

	public LessonDetailAdapter(LessonDetail data, Activity ctx) {
		this.data = data;
		this.activity = ctx;
	}

	/**
	 * Null when data is null or the lesson has no video list.
	 */
	private List<VideoItem> videos() {
		return data == null ? null : data.getVideos();
	}

	@Override
	public int getCount() {
		if (data == null) {
			return 0;
		}
		// Example: a lesson with 3 videos gives 4 rows; with a null video list there is just the
		// header row.
		return 1 + (videos() == null ? 0 : videos().size());
	}

	@Override
	public Object getItem(int position) {
		// Row 0 returns the whole LessonDetail rather than a VideoItem, so callers must check the
		// position before casting.
		return position == 0 ? data : videos().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_VIDEO;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two types returned above: the list recycles convertViews per type, so a
		// header view is never handed to a video row.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position instead of treating every
		// row as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row cannot be clicked.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ItemViewHolder holder;
		// A convertView is only reused for rows of the same view type, so the holder in its tag
		// has the fields that type set.
		if (convertView == null) {
			holder = new ItemViewHolder();
			if (type == TYPE_HEADER) {
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_lesson_detail_header);
				holder.lessonName = (TextView) convertView.findViewById(R.id.header_lesson_name);
				holder.intro = (TextView) convertView.findViewById(R.id.header_lesson_intro);
				holder.count = (TextView) convertView.findViewById(R.id.header_video_count);
			} else {
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_lesson_video);
				holder.title = (TextView) convertView.findViewById(R.id.video_name);
				holder.duration = (TextView) convertView.findViewById(R.id.video_time);
			}
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		if (type == TYPE_HEADER) {
			holder.lessonName.setText(data.getName());// 知识点名称
			if (TextUtils.isEmpty(data.getIntro())) {
				// Visibility is set in both branches because a recycled header may still carry the
				// state of its last binding.
				holder.intro.setVisibility(View.GONE);
			} else {
				holder.intro.setVisibility(View.VISIBLE);
				holder.intro.setText(data.getIntro());// 知识点简介
			}
			// getCount() - 1 is the number of videos; 4 rows give 共3个视频.
			holder.count.setText("共" + (getCount() - 1) + "个视频");
		} else {
			// position - 1 maps row 1 to the first video.
			VideoItem video = videos().get(position - 1);
			holder.title.setText(video.getName());// 视频名称
			int seconds = video.getSeconds();
			if (seconds > 0) {
				holder.duration.setVisibility(View.VISIBLE);
				// Integer division rounds down to whole minutes: 150 seconds shows 2分钟, and 59
				// seconds shows 0分钟.
				holder.duration.setText("时长  " + (seconds / 60) + "分钟");
			} else {
				// Zero or negative seconds hide the field instead of showing a duration.
				holder.duration.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
