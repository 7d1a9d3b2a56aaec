/*
 * Builds a lecture detail list: a header row for the lecture and its lecturer at position 0, one
 * row per lesson, and a tips row after the last lesson, so the count is the lesson count plus two.
 * The header comes from the ProtocolData given at construction and the lessons from setLiveVideo,
 * which must be called before the list is shown or the adapter reports no rows. In the header, a
 * pre-draw listener compares the heights of the short and long introductions and shows a more/less
 * toggle only when the long text is taller; the toggle listener then swaps the two texts. Tapping
 * the lecture image opens the capture screen with the lecture id.
 */
package cn.teltaren.coolschool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.MipcaActivityCapture;
import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.LectureItem;
import cn.teltaren.coolschool.model.LiveStatus;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.util.DateUtils;
import com.quarivio.util.PinYinUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.List;

public class LiveVideoDetailAdapter extends BaseAdapter{
	
	private List<LectureItem> liveLessons;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	private DisplayImageOptions videoOptions;
	private DisplayImageOptions lectorOptions;
	private ProtocolData<Lecture> detail;
	/**
	 * Shared across all header binds of this adapter. Once the first measured header sets it to
	 * true, later pre-draw passes skip the overflow check.
	 */
	private boolean overflowChecked = false;
	
	public LiveVideoDetailAdapter(Activity activity, ProtocolData<Lecture> detail){
		this.activity = activity;
		this.detail = detail;
		this.videoOptions = new DisplayImageOptions.Builder()			 
			  .cacheInMemory(true)
			  .cacheOnDisc(true)
			  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			  .showImageOnLoading(R.drawable.loading)
			  .resetViewBeforeLoading(true)
			  .build();
		this.lectorOptions = new DisplayImageOptions.Builder()			 
			  .cacheInMemory(true)
			  .cacheOnDisc(true)
			  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			  .resetViewBeforeLoading(true)
			  .displayer(new RoundedBitmapDisplayer((int)(35 * ViewHierarchyUtils.getScale()))) 
			  .build();
	}
	
	// 0: detail header, 1: tips footer after the last lesson, 2: lesson rows
	@Override
	public int getItemViewType(int position) {
		// Worked example with 3 lessons: the count is 5, position 0 is the header, positions 1 to
		// 3 are lessons, and position 4 equals size + 1, which is the tips row.
		return position == 0 ? 0 : position == liveLessons.size() + 1 ? 1 : 2;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only the header is disabled; the tips row and lesson rows stay clickable.
		return position == 0 ? false : super.isEnabled(position);		
	}

	@Override
	public int getCount() {
		// With no lessons set, the header and tips rows are not shown either.
		return liveLessons != null ? liveLessons.size() + 2 : 0;
	}

	@Override
	public Object getItem(int position) {
		return liveLessons != null ? 0 : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		Resources res = activity.getResources();
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_livevideo_detail);
				holder = new ItemViewHolder();
				holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
				// Listeners are attached only when the header view is first built, and a recycled
				// header keeps them. The toggle listener holds this holder, which is the same one
				// that gets reused with the view.
				holder.videoImage.setOnClickListener(new ScanClickListener(activity));
				holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
				holder.shortIntroduce = (TextView) convertView.findViewById(R.id.short_lesson_introduce);
				holder.longIntroduce = (TextView) convertView.findViewById(R.id.long_lesson_introduce);
				holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
				holder.fold = (TextView) convertView.findViewById(R.id.fold);
				holder.moreLayout.setOnClickListener(new ExpandToggleListener(holder));
				holder.expandableLayout = (FrameLayout) convertView.findViewById(R.id.expandable_layout);
				holder.line = convertView.findViewById(R.id.line5);
				holder.moreArrow = (ImageView) convertView.findViewById(R.id.more_arrow);
				holder.image = (ImageView) convertView.findViewById(R.id.teacher_icon);				
				convertView.setTag(holder);
				break;
			case 1:
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_livevideo_tips);
				holder = new ItemViewHolder();
				holder.tips = (TextView) convertView.findViewById(R.id.tips);
				convertView.setTag(holder);
				break;
			case 2:
				convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_livevideo_list);
				holder = new ItemViewHolder();
				holder.liveLessonName = (TextView) convertView.findViewById(R.id.livelesson_name);
				holder.state = (TextView) convertView.findViewById(R.id.livelesson_state);
				holder.liveLessonTips = (TextView) convertView.findViewById(R.id.livelesson_tips);
				convertView.setTag(holder);
				break;
			}
		}else{
			switch (type) {
			case 0:
				holder = (ItemViewHolder) convertView.getTag();
				break;
			case 1:
				holder = (ItemViewHolder) convertView.getTag();
				break;
			case 2:
				holder = (ItemViewHolder) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case 0:
			holder = (ItemViewHolder) convertView.getTag();
			holder.videoName.setText(detail.getData().getName());
			// Both image options reset the view before loading, so a reused header does not
			// briefly show the previous picture. The lecture image also shows the loading drawable
			// while it loads.
			imageLoader.displayImage(detail.getData().getImage(), holder.videoImage, videoOptions);
			holder.teacherName.setText(detail.getData().getLector().getName());
			imageLoader.displayImage(detail.getData().getLector().getAvatar(), holder.image, lectorOptions);
			holder.shortIntroduce.setText(detail.getData().getLector().getIntro());	
			holder.longIntroduce.setText(detail.getData().getLector().getIntro());	
			// The introductions have real heights only after layout, which is why the check runs
			// in a pre-draw listener rather than here.
			ViewTreeObserver vto = holder.expandableLayout.getViewTreeObserver();
			vto.addOnPreDrawListener(new DetailPreDrawListener(holder));		
			break;
		case 1:
			holder = (ItemViewHolder) convertView.getTag();
			// The link from the lecture data is placed inside a fixed sentence, and
			// PinYinUtils.toDBC is applied to the whole text.
			String tips = "请使用PC前往" + detail.getData().getLink() + ",用APP相同的用户名和密码登录，在首页点击相应直播课程进行学习";
			holder.tips.setText(PinYinUtils.toDBC(tips));
			break;
		case 2:
			holder = (ItemViewHolder) convertView.getTag();
			// Lesson rows are offset by one for the header. For example, position 1 shows
			// liveLessons.get(0), labelled with its order and name, such as "1.Name".
			holder.liveLessonName.setText(liveLessons.get(position - 1).getOrder() + "." + liveLessons.get(position - 1).getName());
			if(liveLessons.get(position - 1).getState() == LiveStatus.NotStart){
				holder.state.setText("即将热播");
				holder.state.setTextColor(res.getColor(R.color.blue));
				holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_notstart_bg));
				holder.liveLessonTips.setTextColor(res.getColor(R.color.blue));
				// This uses the same round trip through yyyy-MM-dd HH:mm as the list adapter. On
				// ParseException the raw start time is shown instead.
				try {
					holder.liveLessonTips.setText("即将在 " + DateUtils.format(DateUtils.parse(liveLessons.get(position - 1).getStart_time(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") + " 热播");
				} catch (ParseException e) {
					holder.liveLessonTips.setText(liveLessons.get(position - 1).getStart_time());
				}			
			}
			if(liveLessons.get(position - 1).getState() == LiveStatus.Over){
				holder.state.setText("直播结束");
				holder.state.setTextColor(res.getColor(R.color.gray));
				holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_liveover_bg));
				holder.liveLessonTips.setText("可直接播放视频观看");
				holder.liveLessonTips.setTextColor(res.getColor(R.color.gray));
			}
			if(liveLessons.get(position - 1).getState() == LiveStatus.Living){
				holder.state.setText("正在直播");
				holder.state.setTextColor(res.getColor(R.color.orange));
				holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_living_bg));
				holder.liveLessonTips.setText("");
			}
			break;
		}
		return convertView;
	}

	public List<LectureItem> getLiveVideo() {
		return liveLessons;
	}

	/**
	 * Stores the list by reference and does not notify the adapter, so the caller must refresh the
	 * list view after setting it.
	 */
	public void setLiveVideo(List<LectureItem> liveLessons) {
		this.liveLessons = liveLessons;
	}
	
	/**
	 * Toggles the header between the short and long introduction, using the short view's
	 * visibility as the current state, and switches the label and arrow to match.
	 */
	final class ExpandToggleListener implements View.OnClickListener{
		private ItemViewHolder holder;
		public ExpandToggleListener(ItemViewHolder holder){
			this.holder = holder;			
		}
		@Override
		public void onClick(View v) {			
			if (holder.shortIntroduce.getVisibility() == View.VISIBLE) {
				holder.shortIntroduce.setVisibility(View.GONE);
				holder.longIntroduce.setVisibility(View.VISIBLE);
				holder.fold.setText("收起");
				holder.moreArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.public_up_arrow));
			} else {
				holder.shortIntroduce.setVisibility(View.VISIBLE);
				holder.longIntroduce.setVisibility(View.GONE);
				holder.fold.setText("更多");
				holder.moreArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.public_more_arrow));
			}
		}		
	}
	
	/**
	 * Runs the overflow check on the first draw after a bind, once the text views have real
	 * heights.
	 */
	private final class DetailPreDrawListener implements ViewTreeObserver.OnPreDrawListener{
		private ItemViewHolder holder;
		public DetailPreDrawListener(ItemViewHolder holder){
			this.holder = holder;			
		}
		@Override
		public boolean onPreDraw() {
			// one pass per bind: a rebind adds a new listener
			holder.expandableLayout.getViewTreeObserver().removeOnPreDrawListener(this);
			System.out.println(holder.expandableLayout.getHeight());
			if(!overflowChecked){
				if(checkOverflow(holder.shortIntroduce, holder.longIntroduce)){
					holder.moreLayout.setVisibility(View.VISIBLE);
				}else{
					holder.moreLayout.setVisibility(View.GONE);
				}
				overflowChecked = true;
			}
			// Returning true lets the current frame go ahead and draw.
			return true;
		}
		
		
		// shows the short text and reports true when the long text is taller
		private boolean checkOverflow(TextView shortView, TextView longView){
			boolean over = false;
			int shortHeight = shortView.getHeight();
			int longHeight = longView.getHeight();
			System.out.println("shortHeight:" + shortHeight + ",longHeight:" + longHeight);
			// For example, a short height of 60 and a long height of 120 leave the short text
			// visible and report overflow, so the toggle appears. Equal heights show the full text
			// and hide the toggle.
			if(longHeight > shortHeight){
				shortView.setVisibility(View.VISIBLE);
				longView.setVisibility(View.GONE);
				over = true;				
			}else{
				shortView.setVisibility(View.GONE);
				longView.setVisibility(View.VISIBLE);
			}
			return over;
		}		
	}
	
	/**
	 * Opens MipcaActivityCapture, passing the lecture id from detail as the extra targetUid.
	 */
	private final class ScanClickListener implements View.OnClickListener{
		private Activity activity;
		public ScanClickListener(Activity activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("targetUid", detail.getData().getLectureId());
			intent.setClass(activity, MipcaActivityCapture.class);
			activity.startActivity(intent);
		}		
	}
}
