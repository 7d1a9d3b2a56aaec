/*
 * Shows one video's details as a single list row: the adapter reports one item when it holds a
 * video and none when it is null, and getView fills that row from the video, its lecturer and its
 * counters. The row's two buttons get click handlers when the row is first built. Each handler
 * keeps the URL it was given and, on click, starts the playback screen with that URL. Avatars go
 * through the shared image loader with memory and disk caching.
 */
package cn.teltaren.coolschool.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.MicroVideoDetailActivity;
import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.VideoPlayActivity;
import cn.teltaren.coolschool.model.VideoDetail;

import com.quarivio.util.ViewHierarchyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MicroVideoDetailAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private MicroVideoDetailActivity activity;
	private VideoDetail videoDetail;
	private DisplayImageOptions displayOptions;
	
	public MicroVideoDetailAdapter(MicroVideoDetailActivity context,
			VideoDetail videoDetail) {
		activity = context;
		this.videoDetail = videoDetail;
		// The image view is reset before each load, so a recycled row does not show the previous
		// avatar while the new one arrives. EXACTLY_STRETCHED scales the bitmap to the view's
		// exact size.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public int getCount() {
		// At most one row, because the whole adapter is the one video; later code therefore never
		// needs the position.
		return videoDetail == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Any position yields the same video.
		return videoDetail == null ? null : videoDetail;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;
		View retval = convertView;
		// Views are looked up and button listeners attached only on first inflation. A recycled
		// view keeps those listeners, which is safe here because videoDetail is set only in the
		// constructor.
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			retval = ViewHierarchyUtils.computeLayout(activity,
					R.layout.item_video_detail);

			viewHolder.lessonName = (TextView) retval.findViewById(R.id.lesson_name);
			viewHolder.videoIcon = (ImageView) retval.findViewById(R.id.video_icon);
			viewHolder.teacherName = (TextView) retval.findViewById(R.id.teacher_name);
			viewHolder.teacherIntro = (TextView) retval
					.findViewById(R.id.teacher_introduce);
			viewHolder.views = (TextView) retval.findViewById(R.id.views);
			viewHolder.previewButton = (Button) retval.findViewById(R.id.preview);
			viewHolder.previewButton.setOnClickListener(new VideoPlayListener(videoDetail.getPreview()));
			viewHolder.payButton = (Button) retval.findViewById(R.id.pay);
			viewHolder.payButton.setOnClickListener(new VideoPlayListener(videoDetail.getPreview()));
			viewHolder.duration = (TextView) retval.findViewById(R.id.video_time);
			viewHolder.keyword = (TextView) retval.findViewById(R.id.keyword);
			viewHolder.difficulties = (TextView) retval.findViewById(R.id.difficult);
			viewHolder.keyPoint = (TextView) retval.findViewById(R.id.key_poiont);
			viewHolder.intro = (TextView) retval.findViewById(R.id.introcude);
			retval.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) retval.getTag();
		}
		// An empty name leaves whatever text the view already shows.
		if (!"".equals(videoDetail.getName())) {
			viewHolder.lessonName.setText(videoDetail.getName());// 课程名称
		}
		imageLoader.displayImage(videoDetail.getLector().getAvatar(),
				viewHolder.videoIcon, displayOptions);
		viewHolder.teacherName.setText(videoDetail.getLector().getName());// 老师姓名
		viewHolder.teacherIntro.setText(videoDetail.getLector().getIntro());// 老师介绍
		// The view count is followed by the "people have watched" suffix, so 120 gives "120人看过".
		viewHolder.views.setText(new StringBuilder().append(videoDetail.getViews())
				.append("人看过").toString());
		// Seconds become whole minutes by integer division, so 150 seconds shows as 2 minutes and
		// anything under 60 shows as 0.
		viewHolder.duration.setText("时长  " + (videoDetail.getSeconds()/60)
				+ "分钟");
		viewHolder.keyword.setText(videoDetail.getKeyword());// 关键字
		viewHolder.difficulties.setText(videoDetail.getDifficulties());// 难度
		viewHolder.keyPoint.setText(videoDetail.getKeyPoint());// 重难点
		viewHolder.intro.setText(videoDetail.getIntro());// 简介
		return retval;
	}
	
	/**
	 * Click handler that opens the playback activity, passing the captured source under the "src"
	 * extra and using the adapter's activity as the starting context.
	 */
	private final class VideoPlayListener implements OnClickListener{
		
		private String src;
		
		public VideoPlayListener(String src){
			this.src=src;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(activity, VideoPlayActivity.class);
			intent.putExtra("src", src);
			activity.startActivity(intent);
			
		}
		
	}
}
