/*
 * Shows the user's collect categories in a pull-to-refresh list and opens CollectListActivity for
 * the one tapped. A refresh starts CollectLoader on a new thread, which reports back through
 * handler with MSG_LOAD_DONE. That message ends the refresh animation and then either swaps in a
 * new adapter or shows the blank page. collectResponse keeps the last successful response, and
 * onItemClick reads it to map a tapped row to its uid and name.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import cn.teltaren.coolschool.adapter.CollectTypeAdapter;
import cn.teltaren.coolschool.model.Collect;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.CollectLoader;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

public class PersonalCollectActivity extends BaseActivity implements
		OnItemClickListener, IXListViewListener {

	private XListView listView;

	private ProtocolData<List<Collect>> collectResponse;

	private CollectTypeAdapter collectAdapter;

	public static final int MSG_LOAD_DONE = 1;

	private Date refreshTime;

	private RelativeLayout blankPage;

	/**
	 * Receives MSG_LOAD_DONE from CollectLoader with a ProtocolData in obj. A code of 0 replaces
	 * the adapter; any other code, or null, shows the blank page instead and keeps the old rows.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_DONE) {
				finishRefresh();
				ProtocolData<List<Collect>> response = (ProtocolData<List<Collect>>) msg.obj;
				if (response != null && response.getCode() == 0) {
					collectResponse = response; // kept for taps on the rows it shows
					if (blankPage.getVisibility() == View.VISIBLE) {
						blankPage.setVisibility(View.INVISIBLE);
					}
					collectAdapter = new CollectTypeAdapter(
							collectResponse.getData(),
							PersonalCollectActivity.this);
					listView.setAdapter(collectAdapter);
				} else {
					if (blankPage.getVisibility() == View.INVISIBLE) {
						blankPage.setVisibility(View.VISIBLE);
					}
				}
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this,
				R.layout.activity_personal_collect));
		initViews();
		// Posted after initViews, so listView exists and this activity is its listener when the
		// first refresh runs 50 ms later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.refresh();
			}
		}, 50L);

	}

	private void initViews() {
		blankPage = (RelativeLayout) findViewById(R.id.blank_page);
		listView = (XListView) findViewById(R.id.list_view);
		// The list gets an adapter built on null data at first; the handler replaces it after the
		// first successful load.
		collectAdapter = new CollectTypeAdapter(null, this);
		listView.setAdapter(collectAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is taken by the list's header, so data row i sits at position i + 1; tapping
		// position 3 opens row 2.
		if (position != 0) {
			Intent intent = new Intent();
			intent.putExtra("type_uid", collectResponse.getData()
					.get(position - 1).getUid());
			intent.putExtra("title", collectResponse.getData()
					.get(position - 1).getName());
			intent.setClass(this, CollectListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Each refresh starts its own thread; if two overlap, the handler applies whichever result
		// arrives last.
		new Thread(new CollectLoader(handler)).start();
		refreshTime = new Date();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Runs on every load result, success or not, so the refresh header stops spinning; it shows,
	 * to the minute, when the last refresh began.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		if (refreshTime != null) {
			listView.setRefreshTime(DateUtils.format(refreshTime, "yyyy-MM-dd HH:mm"));
		}
	}

}
