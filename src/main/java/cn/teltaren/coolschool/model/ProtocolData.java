/*
 * Wraps a server response as a result code, message, typed payload and request time, and checks it
 * through validate. validate calls authentication to detect code -2, which sends the user back to
 * the login screen. Otherwise code 0 counts as success, and any other code shows the message as a
 * toast.
 */
package cn.teltaren.coolschool.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.teltaren.coolschool.CoolSchoolApplication;
import cn.teltaren.coolschool.LoginActivity;
import cn.teltaren.coolschool.conf.LoginSettings;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/*
 * 对接口返回的数据的封装
 * */
@SuppressLint("ShowToast")
public class ProtocolData<T> implements Serializable {
	private int code;
	private String message;
	private T data;
	@JSONField(name="request_time")
	private String requestTime;
	public int getCode() { return code; }

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Copies code, message and data from another response; requestTime is left unchanged.
	 */
	public void set(ProtocolData<T> protocolData) {
		code = protocolData.getCode();
		message = protocolData.getMessage();
		data = protocolData.getData();
	}
	
	/**
	 * 验证数据是否有效,
	 * code为0时为有效。
	 * @param protocolData
	 * @return 有效时返回true,认证失败时关闭自动登录并跳转登录页,其他错误时显示错误信息,并返回false
	 */
	public static boolean validate(ProtocolData protocolData) {
		boolean valid = false;
		// A null response returns false with no toast or navigation.
		if(protocolData != null) {
			CoolSchoolApplication app = CoolSchoolApplication.getInstance();
			if(!authentication(protocolData)){
				List<Activity> activities = app.getActivityList();
				// Skips the redirect when LoginActivity is already the last activity in the list,
				// so repeated failures do not open it again.
				if(activities.isEmpty() || !(activities.get(activities.size() - 1) instanceof LoginActivity)) {
					app.showToast("验证失败,请重新登录");
					Context context = app.getApplicationContext();
					LoginSettings.writeAutoLogin(false, context);
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra(LoginActivity.EXTRA_TOKEN_FAIL_LOGIN, true);
					// NEW_TASK is needed because the activity is started from the application
					// context, not from an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}else{
				if( protocolData.getCode() == 0){
					valid = true;
				}else{
					app.showToast(TextUtils.isEmpty(protocolData.getMessage())?"未知错误":protocolData.getMessage());
				}
			}
		}
		return valid;
	}
	/**
	 * 验证数据是否合法，不合法说明用户认证失败，代号-2
	 * @param protocolData
	 * @return 验证正确 true
	 */
	public static boolean authentication(ProtocolData protocolData){
		// Expects a non-null response; validate checks for null before calling it.
		return -2 != protocolData.getCode();
	}

	public void setCode(int code) {
		this.code = code;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

}
