/*
 * Shows the lessons of one subject in a pull-to-refresh list with a live search filter. onRefresh
 * runs LessonListTask on a new thread with the lesson_uid extra and this activity's handler. The
 * task's message with what 1 carries the loaded list back to the main thread, where it replaces
 * the lessons field and the adapter contents, or shows the blank page when the list is null or
 * empty. The search watcher filters that stored list, and tapping a row opens
 * MicroLessonDetailActivity for the tapped lesson.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.LessonAdapter;
import cn.teltaren.coolschool.model.VideoCategory;
import cn.teltaren.coolschool.task.LessonListTask;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class MicroLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "MicroVideoListActivity";
	private RelativeLayout blankPage;
	private List<VideoCategory> lessons;
	private XListView listView;
	private LessonAdapter adapter;
	private TextView subjectNameView;
	private EditText searchEdit;
	private String lessonUid;
	private String subjectName;
	private int count;
	private Date lastRefreshTime = null;
	private boolean initialized = false;
	/**
	 * Runs on the main thread and ends the refresh state first, so the refresh stops even when the
	 * reply is empty. A reload resets the adapter to the full list, so text still in the search
	 * box takes effect again only on its next change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshDone();
				lessons = (List<VideoCategory>) msg.obj;
				if (lessons == null || lessons.isEmpty()) {
					blankPage.setVisibility(RelativeLayout.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					blankPage.setVisibility(RelativeLayout.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setList(lessons);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_micro_lesson));
		Intent intent = getIntent();
		lessonUid = intent.getStringExtra("lesson_uid");
		subjectName = intent.getStringExtra("subject_name");
		initViews();
		// The first load is triggered through the list view's refresh 50 ms after creation, once
		// initViews has set up the views and listener.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.refresh();
			}
		}, 50);
	}

	private void initViews() {
		blankPage = (RelativeLayout) findViewById(R.id.blank_page);
		subjectNameView = (TextView) this.findViewById(R.id.subject_name);
		subjectNameView.setText(subjectName+"课程");
		searchEdit = (EditText) this.findViewById(R.id.search_edt);
		searchEdit.addTextChangedListener(new SearchWatcher());

		listView = (XListView) findViewById(R.id.lessons);
		adapter = new LessonAdapter(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Keeps the lessons whose name contains keyWord as a case-sensitive substring, in their
	 * original order. For example, keyWord "ab" keeps "cab" and drops "Ab". Returns a new list
	 * that may be empty, including when nothing has loaded yet.
	 */
	private List<VideoCategory> filterLessons(String keyWord) {
		List<VideoCategory> newList = new ArrayList<VideoCategory>();
		if (lessons != null) {
			for (int i = 0; i < lessons.size(); i++) {
				VideoCategory lesson = lessons.get(i);
				if (lesson.getName().contains(keyWord)) {
					newList.add(lesson);
				}
			}
			return newList;
		}
		return newList;
	}

	@Override
	public void onLoadMore() {
	}

	private final class SearchWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text filters the stored list. Clearing the box restores the full list,
			// and before the first load it changes nothing.
			if(searchEdit.getText() != null && !"".equals(searchEdit.getText().toString())) {
				String keyWord = searchEdit.getText().toString();
				adapter.setList(filterLessons(keyWord));
			} else if(lessons != null){
				adapter.setList(lessons);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list's header row, so the adapter index is position minus one. The
		// size check skips the footer row: with 3 lessons, positions 1 to 3 map to indexes 0 to 2.
		int practicalPos=position-1;
		if(position!=0 && practicalPos<adapter.getList().size()){
			// Letter headers (no pinyin name) are not opened.
			if(adapter.getList().get(practicalPos).getPinyinName()!=null){
				Intent intent = new Intent();
				intent.setClass(this, MicroLessonDetailActivity.class);
				intent.putExtra("uid",adapter.getList().get(practicalPos).getUid());
				intent.putExtra("lesson_name",adapter.getList().get(position-1).getName());
				startActivity(intent);
			}
			
		}
		
		
	}

	public void onBack(View view) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		new Thread(new LessonListTask(lessonUid, handler)).start();
		// Recorded when the request starts; refreshDone passes it to setRefreshTime as yyyy-MM-dd
		// HH:mm.
		lastRefreshTime = new Date();
	}
	private void refreshDone() {
		listView.stopRefresh();
		if (lastRefreshTime != null) {
			listView.setRefreshTime(DateUtils.format(lastRefreshTime,"yyyy-MM-dd HH:mm"));
		}
	}

}
