/*
 * Runs the login screen: it restores saved credentials, may sign in automatically, and then loads
 * the signed-in user, the subject list and the grade list in a fixed chain. LoginTask runs the
 * login call off the UI thread and stores the result in userResult. The handler then checks each
 * step's result on the UI thread and submits the next loader only when the step before it
 * succeeded. When grades arrive, the screen opens MainActivity or just finishes, depending on how
 * it was started. Checkbox state and credentials are written to LoginSettings every time the
 * screen pauses.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.conf.Constant;
import cn.teltaren.coolschool.conf.LoginSettings;
import cn.teltaren.coolschool.task.GradeLoader;
import cn.teltaren.coolschool.task.SubjectLoadTask;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.KeyboardHider;
import com.quarivio.util.HashUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.CheckBox;
import com.quarivio.widget.CheckBoxImageListener;

import java.util.List;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Boolean extra key. When it is true, a fully successful load finishes this screen without
	 * starting MainActivity.
	 */
	public static final String EXTRA_TOKEN_FAIL_LOGIN = LoginActivity.class
			.getName() + "is_token_fail_login_key";
	private EditText accountInput, passwordInput;
	private CheckBox rememberCheck, autoLoginCheck;
	private Button registerButton, forgetButton, loginButton;

	/**
	 * Message codes for the three steps, in the order the handler chains them: user first, then
	 * subjects, then grades.
	 */
	public static final int MSG_USER = 1, MSG_SUBJECTS = 2, MSG_GRADES = 3;

	/**
	 * userResult is written by LoginTask on a worker thread and read by the handler on MSG_USER.
	 * The subject and grade results are taken from msg.obj instead.
	 */
	private ProtocolData<User> userResult;
	private ProtocolData<List<Subject>> subjectsResult;
	private ProtocolData<List<Grade>> gradesResult;

	private ProgressDialog progressDialog;

	/**
	 * Starts at 0, so the first back press is always more than 3000 ms after it and only shows the
	 * hint.
	 */
	private long lastBackTime = 0;

	private boolean fromTokenFailure = false;

	public static final int REQUEST_REGISTER = 101, REQUEST_RESET = 102;

	public static final int RESULT_OPEN_MAIN = 101;

	/**
	 * Shows the server's message, or a generic unknown-error text when data is null or its message
	 * is null or empty.
	 */
	private final void showError(ProtocolData<?> data) {

		String result = "未知错误";

		if (data != null) {
			if (data.getMessage() != null && !TextUtils.isEmpty(data.getMessage()))
				result = data.getMessage();
		}

		Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch views and the progress
	 * dialog that the worker tasks cannot.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_USER:
					// A step counts as a success only when code is 0 and data is non-null. The
					// cached user gets the account and password currently typed in the fields.
					if (userResult != null && userResult.getCode() == 0 && userResult.getData() != null) {
						//登录成功后缓存用户信息
						System.out.println(JSON.toJSONString(userResult));
						User user = userResult.getData();
						user.setAccount(getAccount());
						user.setPwd(getPassword());

						app.setUser(user);
						// 读取科目信息
						TaskExecutor.submit(new SubjectLoadTask(handler));
					} else {
						// Failure ends the chain here, so the dialog opened by the login step must
						// be closed.
						progressDialog.dismiss();
						showError(userResult);
					}
					break;

				case MSG_SUBJECTS:
					// MSG_SUBJECTS messages are expected to carry a ProtocolData of subjects in
					// msg.obj; any other payload fails the cast.
					subjectsResult = (ProtocolData<List<Subject>>) msg.obj;

					if (subjectsResult != null && subjectsResult.getCode() == 0
							&& subjectsResult.getData() != null) {
						System.out.println(JSON.toJSONString(subjectsResult.getData()));
						app.setSubjects(subjectsResult.getData());
						// 读取年级信息
						TaskExecutor.submit(new GradeLoader(handler));
					} else {
						progressDialog.dismiss();
						showError(subjectsResult);
					}
					break;

				case MSG_GRADES:
					// Dismissed before the check because both branches end the loading sequence.
					progressDialog.dismiss();
					gradesResult = (ProtocolData<List<Grade>>) msg.obj;
					if (gradesResult != null && gradesResult.getCode() == 0
							&& gradesResult.getData() != null) {
						app.setGrades(gradesResult.getData());
						// A screen opened after a token failure just closes after a successful
						// load.
						if (fromTokenFailure)
							LoginActivity.this.finish();
						else {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						}
					} else {
						showError(gradesResult);
					}
					break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_login));

		fromTokenFailure = getIntent().getBooleanExtra(EXTRA_TOKEN_FAIL_LOGIN,
				false);

		bindViews();
		// bindViews must run first, because loadSavedLogin writes into the bound fields.
		loadSavedLogin();

		new KeyboardHider(this);

	}

	/**
	 * A null stored value keeps whatever the field already holds, since getAccount and getPassword
	 * read the field itself. Auto-login starts only when the restored auto-login flag is set and
	 * both fields are non-empty.
	 */
	private final void loadSavedLogin() {
		String account = LoginSettings.readAccount(this);
		if (account == null)
			account = getAccount();
		setAccount(account);

		String password = LoginSettings.readPassword(this);
		if (password == null)
			password = getPassword();
		setPassword(password);

		autoLoginCheck.setChecked(LoginSettings.readAutoLogin(this));
		rememberCheck.setChecked(LoginSettings.readRememberPassword(this));

		if (autoLoginCheck.isChecked()) {
			if (!"".equals(getAccount()) && !"".equals(getPassword())) {
				progressDialog = ProgressDialog.show(this, "", "正在验证信息，请稍后...");
				TaskExecutor.submit(new LoginTask());
			}
		}

	}

	private final void bindViews() {
		accountInput = (EditText) findViewById(R.id.login_account);
		passwordInput = (EditText) findViewById(R.id.login_psw);
		rememberCheck = (CheckBox) findViewById(R.id.btn_remember);
		autoLoginCheck = (CheckBox) findViewById(R.id.btn_auto_login);
		registerButton = (Button) findViewById(R.id.btn_register);
		forgetButton = (Button) findViewById(R.id.btn_forget);
		loginButton = (Button) findViewById(R.id.btn_login);

		forgetButton.setText(Html.fromHtml("<u>忘记密码?</u>"));

		rememberCheck.setTextColor(Constant.Colors.gray);
		rememberCheck.setText("记住密码");
		autoLoginCheck.setTextColor(Constant.Colors.gray);
		autoLoginCheck.setText("自动登录");

		rememberCheck.setOnCheckedChangeListener(new CheckBoxImageListener() {

			@Override
			public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
				super.onCheckedChanged(checkBox, isChecked);
			}

		});

		autoLoginCheck.setOnCheckedChangeListener(new CheckBoxImageListener() {

			@Override
			public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
				super.onCheckedChanged(checkBox, isChecked);
				// Auto-login needs the stored password, so turning it on also turns on
				// remember-password.
				if (isChecked)
					rememberCheck.setChecked(true);
			}

		});
	}

	/**
	 * Empty account or password shows a toast and starts no request. Otherwise the progress dialog
	 * stays up until the handler chain ends.
	 */
	public void onLogin(View view) {
		if (!"".equals(getAccount()) && !"".equals(getPassword())) {
			progressDialog = ProgressDialog.show(this, "", "正在验证信息，请稍后...");
			new Thread(new LoginTask()).start();
		} else {
			Toast.makeText(LoginActivity.this, R.string.login_error,
					Toast.LENGTH_SHORT).show();

		}
	}

	public void onRegister(View view) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegisterAccountActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	public void onReset(View view) {

		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * If either box is checked, account and password are stored. If neither is, only the password
	 * is blanked and the stored account is left as it was. Both flags are always written.
	 */
	private final void saveLoginState() {
		if (rememberCheck.isChecked() || autoLoginCheck.isChecked()) {
			LoginSettings.writeAccount(getAccount(), this);
			LoginSettings.writePassword(getPassword(), this);
		} else {
			LoginSettings.writePassword("", this);
		}

		LoginSettings
				.writeAutoLogin(autoLoginCheck.isChecked(), LoginActivity.this);
		LoginSettings.writeRememberPassword(rememberCheck.isChecked(),
				LoginActivity.this);

	}

	/**
	 * Saving on every pause keeps the stored state in line with the checkboxes even if the
	 * activity is later killed.
	 */
	protected void onPause() {
		saveLoginState();

		super.onPause();
	}

	private final class LoginTask implements Runnable {

		@Override
		public void run() {

			long currentTime = System.currentTimeMillis();

			// The password is hashed twice with the request time mixed in. For time 1000 the value
			// sent is MD5(MD5(password) + "1000"), and the same time is passed to login as its
			// first argument.
			String pwd = HashUtils.MD5(HashUtils
					.MD5(getPassword()) + currentTime);
			userResult = ApiProxy.getProxy(AuthApi.class).login(currentTime,
					getAccount(), pwd);

			// The message carries no payload; the handler reads userResult directly.
			Message message = new Message();
			message.what = MSG_USER;
			handler.sendMessage(message);

		}
	}

	public String getAccount() {
		return accountInput.getText().toString();
	}

	public void setAccount(String account) {
		accountInput.setText(account);
	}

	public String getPassword() {
		return passwordInput.getText().toString();
	}

	public void setPassword(String password) {
		passwordInput.setText(password);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a registration that returns RESULT_OPEN_MAIN goes straight to MainActivity. Other
		// request codes and results are ignored.
		if (REQUEST_REGISTER == requestCode) {
			switch (resultCode) {
				case RESULT_OPEN_MAIN:
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					break;
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

        /*
         * 返回键需在3秒内连按两次才退出程序
         */
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			// Example: a press at time t shows the hint and records t. A second press at t+2000
			// calls app.exit, while one at t+4000 shows the hint again. The exit path still falls
			// through to super.
			if (System.currentTimeMillis() - lastBackTime > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
				return true;
			} else {
				// 退出程序

				app.exit();
			}
		}

		return super.dispatchKeyEvent(event);
	}
}
