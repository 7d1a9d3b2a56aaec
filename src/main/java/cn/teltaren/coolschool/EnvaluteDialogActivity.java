/*
 * Rates an adopted answer from a dialog-styled screen. onSubmit reads the star count and the
 * trimmed text, refuses empty text, and posts the appraise call to a TaskExecutor worker. The
 * worker hands the reply to the handler as message 1. The handler dismisses the progress dialog
 * and, on a validated reply, returns RESULT_OK and closes.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.RatingBar;

/**
 * 评价被采纳的答案(对话框样式)。int extra "answerUid" 为答案的uid,
 * 星级与评价内容提交成功后关闭;失败时显示服务器返回的信息并留在本页。
 */
public class EnvaluteDialogActivity extends BaseActivity {

	/**
	 * From the "answerUid" extra; 0 when the extra is missing, and sent as is.
	 */
	private int answerUid;
	private RatingBar ratingBar;
	private EditText contentText;
	private ProgressDialog progressDialog;

	/**
	 * Message 1 carries the appraise reply. validate toasts the server message when the code is
	 * not 0; a null reply was already toasted by ApiProxy.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ProtocolData<Object> result = (ProtocolData<Object>) msg.obj;
				if (ProtocolData.validate(result)) {
					Toast.makeText(EnvaluteDialogActivity.this,
							TextUtils.isEmpty(result.getMessage()) ? "评价成功" : result.getMessage(),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_envalute_dialog));
		answerUid = getIntent().getIntExtra("answerUid", 0);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		// 评价时允许点击星星打分
		ratingBar.setTouchEnable(true);
		contentText = (EditText) findViewById(R.id.appraise_content);
	}

	/**
	 * 提交评价
	 */
	public void onSubmit(View view) {
		// Rating and text are copied into finals on the UI thread before the worker runs, so later
		// edits do not change what is sent.
		final int rating = ratingBar.getCurrentProgress();
		final String content = contentText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			// setError marks the field itself, and the toast says the same thing in case the error
			// icon goes unnoticed.
			contentText.setError("请输入评价内容");
			Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "提交中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				ProtocolData<Object> result = ApiProxy.getProxy(QuestionApi.class).appraise(answerUid, rating, content);
				// The handler was created on the UI thread, so handleMessage runs there.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		});
	}

	public void onBack(View view) {
		finish();
	}

}
