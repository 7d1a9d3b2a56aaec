package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.teltaren.coolschool.adapter.SubjectAdapter;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.task.SubjectLoadTask;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.List;

/**
 * 提问时选择科目。列出提问用的科目,选中后以结果码1返回"subjectSid"和"subjectName"。
 */
public class AskSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * AskQuestionActivity reads the extras only for this result code.
	 */
	public static final int RESULT_SUBJECT = 1;

	private ListView listView;
	private SubjectAdapter adapter;

	/**
	 * Message 2 is the reply of SubjectLoadTask, sent only when the application holds no subjects
	 * yet.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				ProtocolData<List<Subject>> result = (ProtocolData<List<Subject>>) msg.obj;
				if (ProtocolData.validate(result)) {
					app.setSubjects(result.getData());
					showSubjects();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.readoutViewHierarchy(this, R.layout.activity_ask_subject));
		listView = (ListView) findViewById(R.id.subjects);
		adapter = new SubjectAdapter(app.getQuestionSubjects(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (adapter.getCount() == 0) {
			new Thread(new SubjectLoadTask(handler)).start();
		}
	}

	private void showSubjects() {
		adapter.setData(app.getQuestionSubjects());
		if (adapter.getCount() == 0) {
			Toast.makeText(this, "暂无可选科目", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subject subject = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("subjectSid", subject.getSid());
		data.putExtra("subjectName", subject.getName());
		setResult(RESULT_SUBJECT, data);
		finish();
	}

	public void onBack(View view) {
		finish();
	}

}
