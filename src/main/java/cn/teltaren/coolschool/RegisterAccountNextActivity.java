/*
 * Finishes registration and logs the new account in, as a chain of steps across threads. onRegist
 * sends regist on a worker, and on success the same worker logs in with a time-salted password
 * hash and posts MSG_USER. The handler stores the user and starts SubjectLoadTask, whose reply
 * stores the subjects and starts GradeLoader. GradeLoader's reply stores the grades, dismisses the
 * progress dialog and returns RESULT_OPEN_MAIN. A registration failure only shows a toast and
 * keeps the screen; a later failure goes through loginFailed, which closes it.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.GradeLoader;
import cn.teltaren.coolschool.task.SubjectLoadTask;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.HashUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.List;

/**
 * Second step of registration. It takes the SMS code, registers the account, then logs it in as
 * LoginActivity does (user, subjects, grades) and returns LoginActivity.RESULT_OPEN_MAIN.
 */
public class RegisterAccountNextActivity extends BaseActivity {

	public static final int MSG_USER = 1, MSG_SUBJECTS = 2, MSG_GRADES = 3, MSG_REGIST_FAIL = 4;

	private EditText codeInput;

	/**
	 * Read from the intent in onCreate; phone and psw are also written into the stored user after
	 * login.
	 */
	private String phone, psw, type, gradeSid;

	private ProgressDialog progressDialog;

	/**
	 * Prefers the server's message and falls back to defaultMsg when the reply is null or carries
	 * no message.
	 */
	private final void showError(ProtocolData<?> data, String defaultMsg) {
		String result = defaultMsg;
		if (data != null && !TextUtils.isEmpty(data.getMessage()))
			result = data.getMessage();
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * MSG_USER carries the login answer (the account is registered by then), MSG_SUBJECTS and
	 * MSG_GRADES come from SubjectLoadTask and GradeLoader. Once the account exists, a failed step
	 * closes the screen, so the user can log in by hand.
	 */
	private final Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGIST_FAIL:
				progressDialog.dismiss();
				showError((ProtocolData<?>) msg.obj, "注册失败");
				break;
			case MSG_USER:
				ProtocolData<User> userResult = (ProtocolData<User>) msg.obj;
				// A null reply, a non-zero code or missing data all count as failure.
				if (userResult != null && userResult.getCode() == 0 && userResult.getData() != null) {
					User user = userResult.getData();
					user.setAccount(phone);
					user.setPwd(psw);
					app.setUser(user);
					// Each load starts only after the previous step has succeeded, so subjects and
					// grades are never stored for a failed login.
					TaskExecutor.submit(new SubjectLoadTask(handler));
				} else {
					loginFailed(userResult);
				}
				break;
			case MSG_SUBJECTS:
				ProtocolData<List<Subject>> subjectsResult = (ProtocolData<List<Subject>>) msg.obj;
				if (subjectsResult != null && subjectsResult.getCode() == 0 && subjectsResult.getData() != null) {
					app.setSubjects(subjectsResult.getData());
					TaskExecutor.submit(new GradeLoader(handler));
				} else {
					loginFailed(subjectsResult);
				}
				break;
			case MSG_GRADES:
				ProtocolData<List<Grade>> gradesResult = (ProtocolData<List<Grade>>) msg.obj;
				if (gradesResult != null && gradesResult.getCode() == 0 && gradesResult.getData() != null) {
					// The progress dialog stays up through all three steps and is dismissed only
					// here, in loginFailed or on MSG_REGIST_FAIL.
					progressDialog.dismiss();
					app.setGrades(gradesResult.getData());
					setResult(LoginActivity.RESULT_OPEN_MAIN);
					finish();
				} else {
					loginFailed(gradesResult);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_register_account_next));
		phone = getIntent().getStringExtra("phone");
		psw = getIntent().getStringExtra("psw");
		type = getIntent().getStringExtra("type");
		gradeSid = getIntent().getStringExtra("gradeSid");
		codeInput = (EditText) findViewById(R.id.code);
		((TextView) findViewById(R.id.phone_hint)).setText("验证码已发送至 " + phone);
	}

	public void onBack(View view) {
		finish();
	}

	public void onRegist(View view) {
		final String code = codeInput.getText().toString().trim();
		// With an empty code the field is marked and focused, and no request is sent.
		if (TextUtils.isEmpty(code)) {
			codeInput.setError("请输入验证码");
			codeInput.requestFocus();
			return;
		}
		// The type arrives as the text chosen from R.array.types; the server wants 1 (学生) or 2 (教师).
		final int userType = "教师".equals(type) ? 2 : 1;
		progressDialog = ProgressDialog.show(this, "", "正在注册,请稍后...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				ProtocolData<Object> result = ApiProxy.getProxy(AuthApi.class).regist(phone, psw, code, userType, gradeSid);
				// A null reply or a non-zero code stops before any login attempt.
				if (result == null || result.getCode() != 0) {
					handler.obtainMessage(MSG_REGIST_FAIL, result).sendToTarget();
					return;
				}
				// 注册成功后按登录界面的方式登录
				long currentTime = System.currentTimeMillis();
				// The password sent is MD5(MD5(psw) + currentTime), and the same timestamp goes
				// with it in the login call.
				String pwd = HashUtils.MD5(HashUtils.MD5(psw) + currentTime);
				ProtocolData<User> userResult = ApiProxy.getProxy(AuthApi.class).login(currentTime, phone, pwd);
				handler.obtainMessage(MSG_USER, userResult).sendToTarget();
			}
		});
	}

	private void loginFailed(ProtocolData<?> data) {
		progressDialog.dismiss();
		// For a reply with message "X" this becomes "X,注册成功,请登录"; with no message only the default
		// is shown.
		String msg = "注册成功,请登录";
		if (data != null && !TextUtils.isEmpty(data.getMessage()))
			msg = data.getMessage() + "," + msg;
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		// Closes even on failure, because the account is already registered by this point.
		finish();
	}

}
