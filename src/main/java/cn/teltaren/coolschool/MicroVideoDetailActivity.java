/*
 * Shows one video's details and lets the user favorite or unfavorite it. VideoDetailTask loads a
 * ProtocolData<VideoDetail> on a new thread and posts it with what 1. The handler keeps it in
 * detailData, sets the collect button's background from favoriteUid and hands the data to a new
 * MicroVideoDetailAdapter. When favoriteUid is 0, the collect button opens
 * AddCollectDialogActivity for a result; otherwise it confirms and removes the favorite on a
 * background thread that posts what 100. A successful add or any removal reply triggers a reload.
 */
package cn.teltaren.coolschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.teltaren.coolschool.adapter.MicroVideoDetailAdapter;
import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.VideoDetail;
import cn.teltaren.coolschool.task.VideoDetailTask;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.Date;

import me.maxwin.view.XListView;

public class MicroVideoDetailActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = "MicroVideoDetailActivity";

	private int videoUid;
	/**
	 * Set by each load. onClick reads it, so the collect button needs a loaded reply with data.
	 */
	private ProtocolData<VideoDetail> detailData;
	/**
	 * Filled by the removal thread just before it sends what 100 to the handler.
	 */
	private ProtocolData<Object> favoriteResult;
	private Button collectButton;
	private XListView listView;
	private RelativeLayout blankPage;
	private MicroVideoDetailAdapter adapter;
	private Date lastRefreshTime = null;
	private CoolSchoolApplication app = CoolSchoolApplication.getInstance();
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Ends the refresh state before the reply is inspected, so the refresh also stops
				// on failure.
				refreshDone();
				detailData = (ProtocolData<VideoDetail>) msg.obj;

				// A failed or empty reply shows the blank page (validate shows its message).
				if (ProtocolData.validate(detailData) && detailData.getData() != null) {
					blankPage.setVisibility(RelativeLayout.INVISIBLE);
					if (collectButton.getVisibility() != View.VISIBLE) {
						collectButton.setVisibility(View.VISIBLE);
					}
					// A favoriteUid of 0 means the video is not yet a favorite. onClick applies
					// the same test to choose between adding and removing.
					if (detailData.getData().getFavoriteUid() == 0
							|| "".equals(detailData.getData().getFavoriteUid())) {
						collectButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.public_collected_bg));
					} else {
						collectButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.public_uncollected_bg));
					}

					// A new adapter for each reply replaces the empty one created in initViews.
					adapter = new MicroVideoDetailAdapter(
							MicroVideoDetailActivity.this, detailData.getData());
					listView.setAdapter(adapter);
				} else {
					blankPage.setVisibility(RelativeLayout.VISIBLE);
					collectButton.setVisibility(View.GONE);
				}
			}

			// Removal reply: a toast appears only for result code 0, but the reload runs whatever
			// the outcome, so the button is set from fresh data.
			if (msg.what == 100) {
				if (favoriteResult != null && favoriteResult.getCode() == 0) {
					Toast.makeText(MicroVideoDetailActivity.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
				}
				new Thread(new VideoDetailTask(videoUid, handler)).start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this,
				R.layout.activity_micro_video_detail));
		videoUid = getIntent().getIntExtra("uid", 0);
		initViews();
		// The first load is triggered through the list's refresh 500 ms after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.refresh();
			}
		}, 500);
	}

	private void initViews() {
		collectButton = (Button) findViewById(R.id.collect);
		collectButton.setOnClickListener(this);
		blankPage = (RelativeLayout) findViewById(R.id.blank_page);
		listView = (XListView) findViewById(R.id.video_detail);
		adapter = new MicroVideoDetailAdapter(MicroVideoDetailActivity.this,
				null);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		new Thread(new VideoDetailTask(videoUid, handler)).start();
		// Recorded as the request starts; refreshDone shows it as yyyy-MM-dd HH:mm.
		lastRefreshTime = new Date();
	}

	private void refreshDone() {
		listView.stopRefresh();
		if (lastRefreshTime != null) {
			listView.setRefreshTime(DateUtils.format(lastRefreshTime,
					"yyyy-MM-dd HH:mm"));
		}
	}

	@Override
	public void onLoadMore() {
	}

	public void onBack(View view) {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 0 with RESULT_ADDED from the add-favorite screen reloads. Any other
		// result leaves the page as it is.
		if (requestCode == 0 && resultCode == AddCollectDialogActivity.RESULT_ADDED) {
			new Thread(new VideoDetailTask(videoUid, handler)).start();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 跳转到添加收藏页面
		case R.id.collect:
			if (detailData.getData().getFavoriteUid() == 0
					|| "".equals(detailData.getData().getFavoriteUid())) {
				intent.setClass(this, AddCollectDialogActivity.class);
				intent.putExtra("typeUid", detailData.getData().getFavoriteTypeUid());
				intent.putExtra("targetUid", detailData.getData().getUid());
				intent.putExtra("title", detailData.getData().getName());
				startActivityForResult(intent, 0);
			} else {
				// 弹出取消收藏的对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否需要取消收藏？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The remove call runs off the main thread. Its result returns
								// through the handler, which makes all the view changes.
								new Thread(new Runnable() {

									@Override
									public void run() {
										favoriteResult = ApiProxy
												.getProxy(FavoriteApi.class)
												.favoriteRemove(
														detailData.getData()
																.getFavoriteUid());
										Log.v(TAG,
												JSON.toJSONString(favoriteResult));
										Message msg = new Message();
										msg.what = 100;
										handler.sendMessage(msg);

									}
								}).start();

							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

				builder.create().show();
			}
			break;
		}

	}
}
