/*
 * Shows the user's favourites of one type and opens the favourited item on tap. Each onResume
 * fetches favoriteItems on a new thread and posts the reply to the handler. The handler fills the
 * adapter and toggles the empty-page view on the UI thread. typeUid is read once in onCreate and
 * selects both the list that is fetched and the detail screen that is started.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.CollectAdapter;
import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.Collect;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.List;

/**
 * The favourites of one type (extras "type_uid" int, "title" String). A tap opens the target by
 * the extra "uid": type 1 a question, 2 a video, 3 a live lecture.
 */
public class CollectListActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * The values typeUid is matched against in onItemClick; any other value makes taps do nothing.
	 */
	public static final int TYPE_QUESTION = 1, TYPE_VIDEO = 2, TYPE_LIVE_VIDEO = 3;

	private int typeUid;

	private CollectAdapter adapter;

	private TextView blankPage;

	/** what 1: obj is the ProtocolData<List<Collect>> of favoriteItems. */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ProtocolData<List<Collect>> result = (ProtocolData<List<Collect>>) msg.obj;
				if (ProtocolData.validate(result)) {
					adapter.setData(result.getData());
				}
				// Checked even when validation fails, so a failed first load shows the blank page
				// while a failed reload keeps the rows already shown.
				blankPage.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_collect_list));
		// A missing extra gives 0, which matches no TYPE_ constant, so taps then do nothing.
		typeUid = getIntent().getIntExtra("type_uid", 0);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			((TextView) findViewById(R.id.top_title)).setText(title);
		blankPage = (TextView) findViewById(R.id.blank_page);
		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new CollectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** Loads on every return, so a favourite removed on the detail screen leaves the list. */
	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProtocolData<List<Collect>> result = ApiProxy.getProxy(FavoriteApi.class).favoriteItems(typeUid);
				// Hands the reply to the UI thread, because the adapter and the views may only be
				// touched there.
				handler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Collect collect = adapter.getItem(position);
		// A null item is ignored and nothing is opened.
		if (collect == null)
			return;
		Intent intent = new Intent();
		switch (typeUid) {
		case TYPE_QUESTION:
			intent.setClass(this, QuestionDetailActivity.class);
			break;
		case TYPE_VIDEO:
			intent.setClass(this, MicroVideoDetailActivity.class);
			break;
		case TYPE_LIVE_VIDEO:
			intent.setClass(this, MicroLiveVideoDetailActivity.class);
			break;
		default:
			return;
		}
		// The detail screens read the favourited item's id from "uid".
		intent.putExtra("uid", collect.getTargetUid());
		startActivity(intent);
	}

}
