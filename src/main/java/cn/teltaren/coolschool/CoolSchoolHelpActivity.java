/*
 * Sends user feedback. onSubmit trims the text, refuses it when empty, then calls help on a
 * TaskExecutor worker and returns to the UI thread to dismiss the progress dialog. On a validated
 * reply it shows the server's message, or a default thanks, and closes; otherwise the text stays
 * in place for another try.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.coolschool.api.ApiService;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

/**
 * 意见反馈: sends the user's text to service/help. An empty text is refused.
 */
public class CoolSchoolHelpActivity extends BaseActivity {

	private EditText contentInput;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_cool_school_help));
		contentInput = (EditText) findViewById(R.id.content);
	}

	public void onBack(View view) {
		finish();
	}

	public void onSubmit(View view) {
		final String content = contentInput.getText().toString().trim();
		// Trimmed above, so text of only spaces counts as empty here.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept in a field so the UI-thread runnable can dismiss it whatever the reply.
		progressDialog = ProgressDialog.show(this, "", "提交中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// The network call runs here on the worker, never on the UI thread.
				final ProtocolData<Object> result = ApiProxy.getProxy(ApiService.class).help(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (ProtocolData.validate(result)) {
							String tip = "感谢您的反馈";
							if (!TextUtils.isEmpty(result.getMessage()))
								tip = result.getMessage();
							Toast.makeText(CoolSchoolHelpActivity.this, tip, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}
		});
	}

}
