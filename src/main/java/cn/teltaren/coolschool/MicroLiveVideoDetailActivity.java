/*
 * Shows a lecture's items in a pull-to-refresh list and lets the user favorite or unfavorite the
 * lecture. LiveVideoDetailTask loads a ProtocolData<Lecture> on a new thread and posts it with
 * what 1. The handler stores it in detailData, sets the collect button's look from favoriteUid,
 * and builds the item list with the top item first. The collect button either opens
 * AddCollectDialogActivity for a result or, after confirmation, removes the favorite on a
 * background thread that posts what 100; both paths end in a reload. Tapping an item row opens a
 * popup with its pick-photo button hidden, whose remaining button plays that item's source.
 */
package cn.teltaren.coolschool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.teltaren.coolschool.adapter.LiveVideoDetailAdapter;
import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.LectureItem;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.LiveVideoDetailTask;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.TakePhotoPopupWindow;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class MicroLiveVideoDetailActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	private static final String TAG="MicroLiveVideoDetailActivity";
	
	private int videoUid;
	/**
	 * Holds the last load reply. onClick reads its favoriteUid, favoriteTypeUid, uid and name, so
	 * a load must have set it before the collect button is used.
	 */
	private ProtocolData<Lecture> detailData;
	/**
	 * Written by the removal thread before it posts what 100, then read by the handler once that
	 * message arrives.
	 */
	private ProtocolData<Object> favoriteResult;
	private XListView listView;
	private Button collectButton;
	private RelativeLayout blankPage;
	private LiveVideoDetailAdapter adapter;
	private Date lastRefreshTime;
	private TakePhotoPopupWindow actionDialog;
	private ProgressDialog progressDialog;
	/**
	 * Holds the rows of the list after each load, top item first. The item click listener and
	 * ActionListener both index into it.
	 */
	private List<LectureItem> items;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				refreshDone();
				detailData=(ProtocolData<Lecture>) msg.obj;
				// Only a valid reply with data shows the list and the collect button. Anything
				// else shows the blank page and hides the button.
				if (ProtocolData.validate(detailData) && detailData.getData()!=null) {
					blankPage.setVisibility(RelativeLayout.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					if(collectButton.getVisibility() != View.VISIBLE) {
						collectButton.setVisibility(View.VISIBLE);
					}
					// A favoriteUid of 0 means the lecture is not a favorite. The button
					// background shows which of the two states applies, and onClick uses the same
					// test to choose between adding and removing.
					if(detailData.getData().getFavoriteUid()==0 || "".equals(detailData.getData().getFavoriteUid())){
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_collected_bg));
						
					}else {
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_uncollected_bg));
					}
					adapter=new LiveVideoDetailAdapter(MicroLiveVideoDetailActivity.this, detailData);
					items = detailData.getData().getItems() ;
					// The top item is inserted at index 0 of the list returned by getItems, so it
					// becomes the first playable row.
					if(detailData.getData().getTop()!=null){
						items.add(0, detailData.getData().getTop());
						
					}
					
					adapter.setLiveVideo(items);
					listView.setAdapter(adapter);
				}else {
					blankPage.setVisibility(RelativeLayout.VISIBLE);
					collectButton.setVisibility(View.GONE);
				}
			}
			// Reply to a favorite removal. The progress dialog closes, a toast appears only when
			// the result code is 0, and the details reload either way so the button is set from
			// fresh data.
			if(msg.what == 100) {
				progressDialog.dismiss();
				if(favoriteResult!=null && favoriteResult.getCode()==0) {
					Toast.makeText(MicroLiveVideoDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
			}
				new Thread(new LiveVideoDetailTask(videoUid, handler)).start();
			}
	
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_livevideo_detail));
		videoUid=getIntent().getIntExtra("uid", 0);
		initViews();
	}

	private void initViews() {
		collectButton = (Button) findViewById(R.id.collect);
		collectButton.setOnClickListener(this);
		blankPage=(RelativeLayout) findViewById(R.id.blank_page);
		listView=(XListView) findViewById(R.id.livevideos);
		adapter=new LiveVideoDetailAdapter(MicroLiveVideoDetailActivity.this,null);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView header and lecture header come first, the tips row last.
				if (items != null && position >= 2 && position - 2 < items.size()) {
					// ActionListener keeps the items index, which is the row position minus two.
					actionDialog = new TakePhotoPopupWindow(MicroLiveVideoDetailActivity.this, new ActionListener(position - 2), "播放", "");
					actionDialog.getPopMenu().findViewById(R.id.btn_pick_photo).setVisibility(View.GONE);
					actionDialog.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		// The first load is triggered through the list's refresh 500 ms after the views are set
		// up.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.refresh();
			}
		}, 500);
	}

	/**
	 * Request code 0 is the add-favorite screen started from onClick. Only RESULT_ADDED reloads,
	 * so that the button switches state.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==0 && resultCode==AddCollectDialogActivity.RESULT_ADDED) {
			new Thread(new LiveVideoDetailTask(videoUid, handler)).start();
		}
	}
	
	public void onBack(View view){
		this.finish();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		new Thread(new LiveVideoDetailTask(videoUid, handler)).start();
		lastRefreshTime=new Date();
	}
	
	
	private void refreshDone() {
		listView.stopRefresh();
		if (lastRefreshTime!=null) {
			listView.setRefreshTime(DateUtils.format(lastRefreshTime, "yyyy-MM-dd HH:mm"));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()) {
		//跳转到添加收藏页面
		case R.id.collect:
			if(detailData.getData().getFavoriteUid() ==0|| "".equals(detailData.getData().getFavoriteUid())){
				intent.setClass(this, AddCollectDialogActivity.class);
				intent.putExtra("typeUid", detailData.getData().getFavoriteTypeUid());
				intent.putExtra("targetUid", detailData.getData().getUid());
				intent.putExtra("title", detailData.getData().getName());
				startActivityForResult(intent, 0);
			} else {
				//弹出取消收藏的对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否需要取消收藏？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This cancelable progress dialog stays up until the handler's what 100
						// branch dismisses it.
						progressDialog = ProgressDialog.show(MicroLiveVideoDetailActivity.this, "", "请求中...");
						progressDialog.setCancelable(true);
						new Thread(new Runnable() {
						
							@Override
							public void run() {
								favoriteResult=ApiProxy.getProxy(FavoriteApi.class).favoriteRemove(detailData.getData().getFavoriteUid());
								Log.v(TAG, JSON.toJSONString(favoriteResult));
								Message msg=new Message();
								msg.what=100;
								handler.sendMessage(msg);					
							}
						}).start();
						
					}
				});
		
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
		
				builder.create().show();				
			}
			break;
			
			
		}
		
	}

	
	/**
	 * 弹出的Dialog按钮点击的监听器
	 */
	private final class ActionListener implements View.OnClickListener {
		private int position ;
		
		public ActionListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				actionDialog.dismiss();
				// An item without a source cannot be played, so an alert is shown instead of
				// starting VideoPlayActivity.
				if(TextUtils.isEmpty(items.get(position).getSrc())) {
					new AlertDialog.Builder(MicroLiveVideoDetailActivity.this).setTitle("提示")
					.setMessage("该视频暂时不支持点播！")
					.setPositiveButton("确定", null).show();
				}else {				
						String src = items.get(position).getSrc();
						intent.setClass(MicroLiveVideoDetailActivity.this, VideoPlayActivity.class);
						intent.putExtra("src", src);
					startActivity(intent);
				}
				break;
			}
		}
	}

}
