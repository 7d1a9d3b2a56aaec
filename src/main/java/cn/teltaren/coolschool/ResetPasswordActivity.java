/*
 * Runs the two-step password reset: onGetCode checks the phone and asks the server for an SMS
 * code, then onSubmit checks phone, code and new password and calls resetPwd. Both network calls
 * run on TaskExecutor, away from the UI thread, and come back through runOnUiThread before they
 * touch any view. showResult turns every reply into a toast and prefers the server's own message
 * over the local fallback. Only a successful reset closes the screen; after any failure the inputs
 * stay as they are for another try.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

/**
 * 找回密码: the phone gets an SMS code (type 1), then the code and a new password reset it.
 */
public class ResetPasswordActivity extends BaseActivity {

	private EditText phoneInput, codeInput, passwordInput;

	private Button codeButton;

	/**
	 * Set by onSubmit and dismissed by its UI callback; each submit replaces it with a new dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_reset_password));
		phoneInput = (EditText) findViewById(R.id.phone);
		codeInput = (EditText) findViewById(R.id.code);
		passwordInput = (EditText) findViewById(R.id.psw);
		codeButton = (Button) findViewById(R.id.btn_code);
	}

	public void onBack(View view) {
		finish();
	}

	/** Shows the server message, or defaultMsg when there is none. */
	private void showResult(ProtocolData<?> result, String defaultMsg) {
		String msg = defaultMsg;
		// A success reply also shows its own message when it has one, so the fallback only appears
		// when result is null or its message is empty.
		if (result != null && !TextUtils.isEmpty(result.getMessage()))
			msg = result.getMessage();
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only for a non-empty phone that User.isMobileNumber accepts; otherwise it marks
	 * the phone field, focuses it and returns false. The empty check comes first so the two error
	 * texts stay distinct.
	 */
	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			phoneInput.setError("请输入");
		} else if (!User.isMobileNumber(phone)) {
			phoneInput.setError("手机号码不合法");
		} else {
			return true;
		}
		phoneInput.requestFocus();
		return false;
	}

	/** 获取验证码 */
	public void onGetCode(View view) {
		final String phone = phoneInput.getText().toString().trim();
		if (!checkPhone(phone))
			return;
		// Disabled while the request runs so repeated taps cannot queue several SMS requests; it
		// is re-enabled on the UI thread whatever the outcome.
		codeButton.setEnabled(false);
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread. A null result is treated as a failure below, the
				// same as a non-zero code.
				final ProtocolData<Integer> result = ApiProxy.getProxy(AuthApi.class).authCode(phone, 1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						codeButton.setEnabled(true);
						// Code 0 is the only success value; any other code, or a null result,
						// shows 发送失败 unless the server sent a message.
						if (result != null && result.getCode() == 0)
							showResult(result, "发送成功");
						else
							showResult(result, "发送失败");
					}
				});
			}
		});
	}

	/** 重置密码 */
	public void onSubmit(View view) {
		final String phone = phoneInput.getText().toString().trim();
		final String code = codeInput.getText().toString().trim();
		// The password is not trimmed, so spaces around it reach the check below and are rejected
		// rather than silently dropped.
		final String psw = passwordInput.getText().toString();
		if (!checkPhone(phone))
			return;
		if (TextUtils.isEmpty(code)) {
			codeInput.setError("请输入验证码");
			codeInput.requestFocus();
			return;
		}
		// Bounds are inclusive: "abc12" (5 chars) fails on length, "abc 123" fails on the space,
		// "abcdef" (6) and an 18-char password pass.
		if (TextUtils.isEmpty(psw) || psw.contains(" ") || psw.length() < 6 || psw.length() > 18) {
			passwordInput.setError("密码要在6-18位之间,不能出现空格");
			passwordInput.requestFocus();
			return;
		}
		progressDialog = ProgressDialog.show(this, "", "提交中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// resetPwd marks pwd with Encrypt.MD5, so the plain password is passed here.
				final ProtocolData<Object> result = ApiProxy.getProxy(AuthApi.class).resetPwd(phone, code, psw);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissed before the toast so the dialog never covers the result.
						progressDialog.dismiss();
						if (result != null && result.getCode() == 0) {
							showResult(result, "密码重置成功,请登录");
							// finish runs only on success, after the toast is queued, so the
							// message is still shown as the screen closes.
							finish();
						} else {
							showResult(result, "重置失败");
						}
					}
				});
			}
		});
	}

}
