/*
 * Lets the asker pick a subject: the list holds only the subjects the application marks for
 * questions, and a tap returns that subject's sid and name with RESULT_SUBJECT and closes the
 * screen.
 */
package cn.teltaren.coolschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.coolschool.adapter.SubjectAdapter;
import cn.teltaren.coolschool.model.Subject;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_ask_subject));
		listView = (ListView) findViewById(R.id.subjects);
		// getQuestionSubjects builds a new filtered list on every call, so the adapter keeps its
		// own snapshot taken when the screen opens.
		adapter = new SubjectAdapter(app.getQuestionSubjects(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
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

	/**
	 * Leaving without a pick keeps Android's default cancelled result, so no subject extras reach
	 * the caller.
	 */
	public void onBack(View view) {
		finish();
	}

}
