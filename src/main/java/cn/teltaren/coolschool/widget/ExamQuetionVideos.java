/*
 * Shows a question's related videos inside a collapsible panel. initViews adds a title row and
 * then, for each video, a spacer and a tappable name row, recording each pair in holders. A tap on
 * the panel flips the collapsed flag, and updateVisibility shows either the title alone or every
 * video row without the title. Tapping a video row starts VideoPlayActivity with that video's
 * source, or shows a toast if there is none.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.VideoPlayActivity;
import cn.teltaren.coolschool.model.ExamQuestion;
import cn.teltaren.coolschool.model.Video;

import java.util.ArrayList;
import java.util.List;

public class ExamQuetionVideos extends LinearLayout {
	private TextView titleView;
	private ExamQuestion question;
	
	private Context context;
	private boolean collapsed = true;
	
	public ExamQuetionVideos(Context context, ExamQuestion question) {
		super(context);
		this.context = context;
		this.question = question;
		initViews();
		
		// Runs after initViews so that holders is filled and the panel starts with only the title
		// visible.
		updateVisibility();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsed = !collapsed;
				updateVisibility();
			}
		});
	}

	private final void initViews(){
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(new BitmapDrawable(ExamQuetionLayout.drawRadiusRect(getResources().getColor(R.color.orange_shallow))));
		setPadding(30, 20, 30, 20);
		
		titleView = new TextView(context);
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,38F);
		titleView.setTextColor(getResources().getColor(R.color.orange_deep));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("显示相关视频");
		
		addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Each video adds two child views in order: a 10-pixel spacer, then its name row.
		for(Video v:question.getVideos()){
			VideoHolder holder = new VideoHolder();
			holder.divider = new View(context);
			addView(holder.divider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 10));
			
			holder.titleView = new TextView(context);
			
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,35F);
			holder.titleView.setGravity(Gravity.CENTER);
			holder.titleView.setTag(v.getUid());
			holder.titleView.setText(v.getName());
			holder.titleView.setTextColor(getResources().getColor(R.color.orange_light));
			holder.titleView.setBackgroundDrawable(new BitmapDrawable(ExamQuetionLayout.drawRadiusRect(Color.WHITE)));
			// Each row has its own listener bound to its video, so a tap on a row opens that video
			// instead of toggling the panel.
			holder.titleView.setOnClickListener(new VideoClickListener(v));
			addView(holder.titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
			holders.add(holder);
		}
	}
	
	/**
	 * Initialised with its declaration, which runs before the constructor body, so the list exists
	 * when initViews fills it.
	 */
	private List<VideoHolder> holders = new ArrayList<VideoHolder>();
	
	private final class VideoHolder{
		View divider;
		TextView  titleView;
	}
	
	private final class VideoClickListener implements OnClickListener{
		private Video video;
		public VideoClickListener(Video video) {
			this.video  = video;
		}
		@Override
		public void onClick(View v) {
			// A missing video or an empty source shows a long toast instead of opening the player.
			if(video==null|| TextUtils.isEmpty(video.getSrc())){
				Toast.makeText(context, "暂无视频可用", Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent intent = new Intent(context,VideoPlayActivity.class);
			// The source is passed under the "src" extra key.
			intent.putExtra("src", video.getSrc());
			context.startActivity(intent);
		}
	}
	
	private final void updateVisibility(){
		if(collapsed){
			this.titleView.setVisibility(View.VISIBLE);
			for(VideoHolder holder:holders){
				holder.divider.setVisibility(View.GONE);
				holder.titleView.setVisibility(View.GONE);
			}
		}else{
			// When expanded the title disappears; taps on the panel outside the video rows, such
			// as on a spacer, collapse it again.
			this.titleView.setVisibility(View.GONE);
			for(VideoHolder holder:holders){
				holder.divider.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.VISIBLE);
			}
		}
	}
}
