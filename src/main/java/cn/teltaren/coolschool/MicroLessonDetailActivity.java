/*
 * Shows the videos of one lesson. LessonDetailTask loads them on a new thread, using the uid extra
 * (0 when absent), and returns them to this activity's handler as a ProtocolData message with what
 * 1. A valid reply with data gets a fresh LessonDetailAdapter, and an invalid or empty one shows
 * the blank page. The first load is triggered through the list view's refresh 500 ms after
 * creation. Tapping a video row opens VideoPlayActivity with that video's source.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.LessonDetailAdapter;
import cn.teltaren.coolschool.model.LessonDetail;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.VideoItem;
import cn.teltaren.coolschool.task.LessonDetailTask;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.Date;

import me.maxwin.view.XListView;

public class MicroLessonDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "MicroLessonDetailActivity";
	private RelativeLayout blankPage;
	private ProtocolData<LessonDetail> videoData;
	private XListView listView;
	private LessonDetailAdapter adapter;
	private TextView lessonNameView;
	private int lessonUid;
	private String lessonName;
	private Date lastRefreshTime = null;
	/**
	 * Stores the reply in videoData, which onItemClick reads to find the tapped video. refreshDone
	 * runs first, so the refresh state ends whatever the reply holds.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshDone();
				videoData = (ProtocolData<LessonDetail>) msg.obj;
				if (ProtocolData.validate(videoData)) {
					if (videoData.getData() != null) {
						blankPage.setVisibility(RelativeLayout.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new LessonDetailAdapter(videoData.getData(),MicroLessonDetailActivity.this);
						listView.setAdapter(adapter);
					} else {
						blankPage.setVisibility(RelativeLayout.VISIBLE);
					}
				} else {
					blankPage.setVisibility(RelativeLayout.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features have to be requested before content is set, so this call precedes
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_micro_lesson_detail));
		Intent intent = getIntent();
		lessonUid = intent.getIntExtra("uid", 0);
		lessonName = intent.getStringExtra("lesson_name");
		initViews();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.refresh();
			}
		}, 500);
	}

	private void initViews() {
		blankPage = (RelativeLayout) findViewById(R.id.blank_page);
		lessonNameView = (TextView) findViewById(R.id.lesson_name);
		lessonNameView.setText(lessonName);
		listView = (XListView) findViewById(R.id.videos);
		// Starts with an adapter over no data, so the list can be attached and refreshed before
		// the first reply arrives.
		adapter = new LessonDetailAdapter(null,this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		new Thread(new LessonDetailTask(lessonUid, handler)).start();
		// Recorded when the request starts; refreshDone shows it formatted to the minute.
		lastRefreshTime = new Date();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Called by the handler on every load reply, whether it succeeded or not.
	 */
	private void refreshDone() {
		listView.stopRefresh();
		if (lastRefreshTime != null) {
			listView.setRefreshTime(DateUtils.format(lastRefreshTime,"yyyy-MM-dd HH:mm"));
		}
	}

	public void onBack(View view) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				// Rows are offset by two from the video list: position 2 plays video 0. Before a
				// load finishes, videoData is null; that NullPointerException, like the
				// out-of-range index of a header or footer row, is caught and the tap does nothing.
				VideoItem v=videoData.getData().getVideos().get(position-2);
				String src=v.getSrc();
				Intent intent=new Intent();
				intent.putExtra("src", src);
				intent.setClass(MicroLessonDetailActivity.this, VideoPlayActivity.class);
				startActivity(intent);
			}catch(NullPointerException | IndexOutOfBoundsException e){
				e.printStackTrace();
			}
	}
	
	

}
