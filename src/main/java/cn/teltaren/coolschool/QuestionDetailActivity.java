/*
 * Shows one question with its best and other answers as rows of a pull-to-refresh list, and lets
 * the user add it to or remove it from a favorite list. DetailLoader fetches the detail on a
 * worker thread into detailResponse and sends message 1, whose handler rebuilds posts and a new
 * adapter. The same handler is passed to each QuestionDetailAdapter, and it also handles messages
 * 2 and 3 (reload or show an error) and 100 (favorite removal finished). The collect button reads
 * the latest detailResponse to choose between opening AddCollectDialogActivity for a result and
 * confirming a removal, and either path ends in a fresh detail load.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.teltaren.coolschool.adapter.QuestionDetailAdapter;
import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.Assignment;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Question;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.AudioButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

public class QuestionDetailActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	private static final String TAG = QuestionDetailActivity.class
			.getSimpleName();

	private XListView listView;

	/**
	 * Written by DetailLoader on a worker thread and read on the main thread after message 1;
	 * onClick needs it already filled.
	 */
	private ProtocolData<Question> detailResponse;

	private ProtocolData<Object> favoriteResponse;
	
	private Assignment question;

	private QuestionDetailAdapter adapter;

	private int questionUid;

	private Date refreshTime;

	private Button collectButton;

	private ProgressDialog progressDialog;

	/**
	 * Row list shared with every adapter built here: index 0 is the question itself, then the best
	 * answer, then the other answers.
	 */
	private List<Assignment> posts = new ArrayList<Assignment>();

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finishRefresh();
				if (ProtocolData.validate(detailResponse)) {
					// Audio in the old rows is stopped before those rows are replaced.
					stopAudio();
					Question question = detailResponse.getData();
					if(collectButton.getVisibility()!=View.VISIBLE){
						collectButton.setVisibility(View.VISIBLE);
					}
					// A favoriteUid of 0 means the question is in no favorite list; onClick
					// repeats this test to choose between adding and removing.
					if(question.getFavoriteUid()==0||"".equals(detailResponse.getData().getFavoriteUid())){
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_collected_bg));
					}else{
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_uncollected_bg));
					}
					// buildPosts clears and refills the same posts list the current adapter holds,
					// and a new adapter is then built on it.
					buildPosts(question);
					adapter = new QuestionDetailAdapter(posts,
							QuestionDetailActivity.this, app, handler);
					// The request time is optional; a value that fails to parse is ignored and is
					// not set on the adapter.
					if(!TextUtils.isEmpty(detailResponse.getRequestTime())){
						try {
							adapter.setRequestTime(DateUtils.parse(detailResponse.getRequestTime(), "yyyy-MM-dd HH:mm"));
						} catch (ParseException e) {
						}
					}
					listView.setAdapter(adapter);
				}

			}
			if(msg.what == 2){
				// Here msg.obj carries an Integer status, and 0 (success) triggers a visible
				// pull-to-refresh reload.
				if((Integer)msg.obj==0){
					listView.refresh();
				}else{
					Toast.makeText(QuestionDetailActivity.this, "网络出错！请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
			if(msg.what == 3){
				ProtocolData<Object> response=(ProtocolData<Object>) msg.obj;
				if(response!=null&&response.getCode()==0){
					listView.refresh();
				}else if(response!=null){ // null: ApiProxy has shown the network error
					Toast.makeText(QuestionDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			// Sent by the removal thread in onClick; the detail reloads whether or not the removal
			// succeeded, so the button follows the server's current state.
			if(msg.what==100){
				progressDialog.dismiss();
				if(ProtocolData.validate(favoriteResponse)){
					String tip="取消收藏成功";
					if(!TextUtils.isEmpty(favoriteResponse.getMessage())){
						tip=favoriteResponse.getMessage();
					}
					Toast.makeText(QuestionDetailActivity.this, tip, Toast.LENGTH_SHORT).show();
					
				}
				new Thread(new DetailLoader(questionUid)).start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this,
				R.layout.activity_question_detail));
		Intent intent = getIntent();
		// A uid of 0, or no extra, means the caller passed a whole Assignment instead; it becomes
		// the first row until the detail arrives, and its uid drives the load.
		questionUid = intent.getIntExtra("uid", 0);
		if (0==questionUid) {
			question=(Assignment) intent.getSerializableExtra("question");
			posts.add(question);
			questionUid = question.getUid();
		}
		initViews();
		// The first load starts 500 ms after setup through the list's refresh, after initViews has
		// attached the listener.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.refresh();
			}
		}, 500L);
	}

	@Override
	protected void onPause() {
		// Stops playback when the screen leaves the foreground.
		stopAudio();
		super.onPause();
	}

	private void initViews() {
		collectButton = (Button) findViewById(R.id.collect_btn);
		collectButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.question_detail);
		adapter = new QuestionDetailAdapter(posts, this,
				app, handler);
		// 激活下拉刷新
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}

	/** Stop all audio buttons. */
	private final void stopAudio() {
		for (AudioButton ab : adapter.getAudioButtons())
			ab.stop();
	}

	/**
	 * A null detail leaves posts untouched; for example, an ask, a best answer and two other
	 * answers give four rows in that order.
	 */
	public void buildPosts(Question detail) {
		if (detail != null) {
			posts.clear();
			// 问题本身；详情中没有时使用传入的问题
			Assignment post = detail.getAsk();
			if (post != null) {
				// The ask row receives the question-level uid, grade, state, subject, votes and
				// views from the detail.
				post.setUid(detail.getUid());
				post.setGrade(detail.getGrade());
				post.setState(detail.getState());
				post.setSubject(detail.getSubject());
				post.setVote_up(detail.getVoteUp());
				post.setViews(detail.getViews());
				posts.add(post);
			} else {
				posts.add(question);
			}
			// 获得最佳答案
			post = detail.getAnswer();
			if (post != null) {
				Log.v(TAG, "最佳答案");
				posts.add(post);
			}
			// 获得其他答案
			List<Assignment> otherAnswer = detail
					.getOtherAnswers();
			if (otherAnswer != null) {
				posts.addAll(otherAnswer);
			}
		}
	}

	public void onBack(View view) {
		// Stop all audio player.
		for (AudioButton ab : adapter.getAudioButtons())
			ab.stop();
		finish();
	}

	/**
	 * Results pass through the shared detailResponse field rather than the message, so a later
	 * loader's result replaces an earlier one.
	 */
	private final class DetailLoader implements Runnable {
		private int uid;

		public DetailLoader(int uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			detailResponse = ApiProxy.getProxy(QuestionApi.class).detail(uid);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onRefresh() {
		
		new Thread(new DetailLoader(questionUid)).start();
		refreshTime = new Date();
	}

	@Override
	public void onLoadMore() {

	}

	private void finishRefresh() {
		listView.stopRefresh();
		if (refreshTime != null) {
			listView.setRefreshTime(DateUtils.format(refreshTime, "yyyy-MM-dd HH:mm"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		// Request code 0 reloads with the list's refresh header, and any other code, including 1
		// from the collect button, reloads without it; resultCode is not checked, so the reload
		// happens whatever the result.
		if(requestCode==0){
			Log.v(TAG, "onActivityResult");
			listView.refresh();
		}else{
			new Thread(new DetailLoader(questionUid)).start();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.collect_btn:
			Intent intent=new Intent();
			if(detailResponse.getData().getFavoriteUid()==0||"".equals(detailResponse.getData().getFavoriteUid())){
				intent.setClass(this, AddCollectDialogActivity.class);
				intent.putExtra("typeUid", detailResponse.getData().getFavoriteTypeUid());
				intent.putExtra("targetUid", detailResponse.getData().getUid());
				intent.putExtra("title", posts.get(0).getTitle()); // the ask, or the question passed in
				startActivityForResult(intent, 1);
			}else{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("是否需要取消收藏？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Message 100 dismisses this dialog once the removal call returns.
						progressDialog=ProgressDialog.show(QuestionDetailActivity.this, "", "请求中...");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Runs off the main thread and leaves the response in
								// favoriteResponse for the handler.
								favoriteResponse=ApiProxy.getProxy(FavoriteApi.class).favoriteRemove(detailResponse.getData().getFavoriteUid());
								Log.v(TAG, JSON.toJSONString(favoriteResponse));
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

}
