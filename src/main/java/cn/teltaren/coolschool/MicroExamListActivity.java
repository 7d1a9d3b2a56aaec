/*
 * Lists the exams for one subject and opens MicroExamDetailActivity for the exam tapped. The
 * subject sid and name come from the launching intent. The sid is set on the controller's page
 * before a refresh that starts 500 ms after onCreate. Each row shows the exam name and a
 * participant count.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.teltaren.coolschool.api.ExamService;
import cn.teltaren.coolschool.model.ExamSubject;
import cn.teltaren.coolschool.model.page.MicroExamPage;

import com.quarivio.template.listview.ListActivityTemplate;
import com.quarivio.util.ViewHierarchyUtils;

import java.util.List;

public class MicroExamListActivity extends ListActivityTemplate<ExamSubject, MicroExamPage, ExamService> implements OnItemClickListener {
	private final static String TAG = MicroExamListActivity.class.getSimpleName();
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		controller.setLayoutId(R.layout.activity_examination_list);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// The page query is filtered by this subject sid, which has to be set before the delayed
		// refresh below runs.
		controller.getPage().setSubjectSid(intent.getStringExtra("subject_sid"));
		controller.stopLoad();

		controller.getListView().setOnItemClickListener(this);

		titleView = (TextView) this.findViewById(R.id.subject_name);
		// The screen title is the subject name followed by "测试". A missing extra would show as
		// "null测试".
		titleView.setText(intent.getStringExtra("subject_name") + "测试");

		controller.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				controller.refresh();
			}
		}, 500);
	}

	@Override
	public View generateItemView(int position, View convertView, ViewGroup parent, List<ExamSubject> data) {
		ListItemHolder holder = null;
		if (convertView == null) {
			convertView = ViewHierarchyUtils.computeLayout(this, R.layout.item_micro_exam_list);

			holder = new ListItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.viewsView = (TextView) convertView.findViewById(R.id.views);

			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		ExamSubject item = data.get(position);

		holder.nameView.setText(item.getName());
		// The participant count is shown with the "人参与" suffix.
		holder.viewsView.setText(item.getViews() + "人参与");
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//position超出数据范围时不处理，避免越界
		if (position > 0 && position <= controller.getAdapter().getData().size()) {
			Intent intent = new Intent(MicroExamListActivity.this, MicroExamDetailActivity.class);
			// Row 0 does not map to an exam, so position 1 opens data item 0.
			ExamSubject item = controller.getAdapter().getData().get(position - 1);
			intent.putExtra(MicroExamDetailActivity.EXTRA_EXAM_UID, item.getUid());
			intent.putExtra(MicroExamDetailActivity.EXTRA_TITLE, item.getName());
			startActivity(intent);
		}
	}

	public void onBack(View v) {
		finish();
	}

	private class ListItemHolder {
		TextView nameView;

		TextView viewsView;
	}
}
