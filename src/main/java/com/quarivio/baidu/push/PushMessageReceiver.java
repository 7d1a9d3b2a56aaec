/*
 * Receives push-service broadcasts and routes them by intent action. A pass-through message is
 * forwarded as text to PushMessageService, which shows it as a notification, and is then passed to
 * onMessage. Results of bind, unbind and tag operations arrive as a method name plus a JSON body:
 * onReceiveMethod parses them and dispatches to the matching callback. Notification clicks go to
 * onNotificationClicked. Apart from onBind, which stores the bind parameters and registers the
 * device with the app server on a background thread, every callback here only logs.
 */
package com.quarivio.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.teltaren.coolschool.CoolSchoolApplication;
import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.conf.GlobalSettings;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送广播接收器*/
public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Extra key under which onReceive hands the message text to PushMessageService, which reads it
	 * back through this same constant.
	 */
	public static final String MESSAGE_KEY = "message";
	/**
	 * Extra holding the operation name (for example "method_bind") that onReceiveMethod branches
	 * on; CONTENT_KEY below holds the JSON response as raw bytes.
	 */
	public static final String METHOD_KEY = "method";
	public static final String CONTENT_KEY = "content";
	public static final String ERROR_CODE_KEY = "errcode";
	protected static final String LOGIN_ACTION = "com.baidu.pushdemo.action.LOGIN";
	public static final String MESSAGE_ACTION = "com.baiud.pushdemo.action.MESSAGE";
	public static final String RESPONSE_ACTION = "bccsclient.action.RESPONSE";
	public static final String SHOW_MESSAGE_ACTION = "bccsclient.action.SHOW_MESSAGE";
	protected static final String ACCESS_TOKEN_KEY = "access_token";

	private static final String TAG = PushMessageReceiver.class.getSimpleName();

	/**
	 * Precondition: MESSAGE and CLICK intents must carry extras, because the result of getExtras()
	 * is dereferenced without a check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("bb----->");
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		String action = intent.getAction();
		Log.d(TAG, ">>> Action: " + action);

		if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
			String message = intent.getExtras().getString("message_string");
			// An empty or null message starts no service and therefore posts no notification, but
			// onMessage below is still called with that value.
			if (!TextUtils.isEmpty(message)) {
				Intent mIntent = new Intent(context, PushMessageService.class);
				mIntent.putExtra(MESSAGE_KEY, message);
				context.startService(mIntent);
			}
			Log.i(TAG, "onMessage: " + message);
			final String customContentString = intent
					.getStringExtra("extra_extra_custom_content");
			Log.d(TAG, "EXTRA_EXTRA = " + customContentString);
			onMessage(context, message, customContentString);

		} else if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
			// 处理绑定等方法的返回数据
			onReceiveMethod(context, intent);

		} else if ("com.baidu.android.pushservice.action.notification.CLICK"
				.equals(action)) {
			Log.d(TAG, "intent=" + intent.toUri(0));

			// 处理点击 app 定义的 Notification
			String message = intent.getExtras().getString("message_string");
			Log.d(TAG, "message = " + message);

			final String customContentString = intent
					.getStringExtra("extra_extra_custom_content");
			Log.d(TAG, "EXTRA_EXTRA = " + customContentString);

			// Title and text come from the notification extras; message_string is only logged on
			// this path.
			String title = intent.getStringExtra("notification_title");
			String content = intent.getStringExtra("notification_content");

			onNotificationClicked(context, title, content, customContentString);
		}

	}

	// 这里处理透传的消息
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "onMessage() message: " + message
				+ ", customMessage: " + customContentString;
		Log.d(TAG, messageString);
	}

	public void onNotificationClicked(Context context, String title,
			String message, String customContentString) {
		String notifyString = "onNotificationClicked() title: " + title
				+ ", message: " + message;
		Log.d(TAG, notifyString);
	}

	/**
	 * The outcome code is read from the "error_msg" int extra and defaults to 0 when absent, so a
	 * missing code counts as success. Content bytes are decoded with the platform default charset;
	 * when they are absent the empty string makes JSONObject throw, and that exception is caught
	 * and logged below.
	 */
	public final void onReceiveMethod(Context context, Intent intent) {
		String method = intent.getStringExtra(METHOD_KEY);
		int result = intent.getIntExtra("error_msg", 0);
		String content = "";
		if (intent.getByteArrayExtra(CONTENT_KEY) != null) {
			content = new String(intent.getByteArrayExtra(CONTENT_KEY));
		}

		Log.d(TAG, "onMessage: method : " + method);
		Log.d(TAG, "onMessage: result : " + result);
		Log.d(TAG, "onMessage: content : " + content);

		Log.d(TAG, "method : " + method + "\n result: " + result
				+ "\n content = " + content);
		// Only a zero result is parsed, so every callback reached from here receives errorCode 0,
		// and failures reach no callback.
		if (result == 0) {
			try {
				JSONObject jsonContent = new JSONObject(content);
				// Every branch needs response_params, even unbind, which never reads it; if the
				// key is missing, getJSONObject throws and no callback runs.
				JSONObject params = jsonContent.getJSONObject("response_params");
				if ("method_bind".equals(method)) {
					String appid = params.getString("appid");
					String channelid = params.getString("channel_id");
					String userid = params.getString("user_id");
					String requestid = jsonContent.getString("request_id");
					// onBind receives only the response_params object as a string, while
					// request_id is read from the top level of the response.
					onBind(context, params.toString(), result,
							appid, userid, channelid, requestid);

				} else if ("method_unbind".equals(method)) {
					// 解绑定
					String requestId = jsonContent.getString("request_id");
					onUnbind(context, result, requestId);

				} else if ("method_set_tags".equals(method)
						|| "method_del_tags".equals(method)) {
					// Set and delete share this parsing, and both arrays are required; for example
					// success_tags ["a","b"] with fail_tags [] yields the lists [a, b] and [].
					List<String> successTags = new ArrayList<String>();
					JSONArray tempArr = params.getJSONArray("success_tags");
					for (int i = 0; i < tempArr.length(); i++)
						successTags.add(tempArr.getString(i));

					List<String> failTags = new ArrayList<String>();
					tempArr = params.getJSONArray("fail_tags");
					for (int i = 0; i < tempArr.length(); i++)
						failTags.add(tempArr.getString(i));

					String requestId = jsonContent.getString("request_id");

					if ("method_set_tags".equals(method)) {
						onSetTags(context, result, successTags,
								failTags, requestId);
					} else {
						onDelTags(context, result, successTags,
								failTags, requestId);
					}
				}
			} catch (JSONException e) {
				// Any missing key or malformed body ends here, and the callback for that method is
				// skipped.
				Log.e(TAG, "Parse bind json infos error: " + e);
			}
		}
	}

	/**
	 * 接收绑定返回结果，并向服务端登记设备
	 * 
	 * @param context
	 * @param json
	 *            返回的参数json
	 * @param errorCode
	 *            错误码。0绑定成功
	 * @param appId
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	public void onBind(Context context, String json, int errorCode, String appId, final String userId,
			final String channelId, String requestId) {
		String responseString = "json: "+ json +"\n onBind() errorCode: " + errorCode + ", appId: " + appId
				+ "userId: " + userId + ", channelId: " + channelId
				+ ", requestId: " + requestId;
		Log.d(TAG, responseString);
		
		// The parameters are stored before the registration thread starts, so they are kept even
		// when no user is signed in and nothing is registered.
		GlobalSettings.writePushJson(context, json);
		
		// Registration runs on its own thread because the proxy call returns only after the
		// network request completes, and Android forbids network access on the main thread where
		// broadcasts arrive. A failed request, or no user signed in, yields null, which is printed
		// below as "null".
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The current user is read when the thread runs, not when the broadcast arrives.
				User user = CoolSchoolApplication.getInstance().getCurrentUser();
				// The call goes through ApiProxy, which catches request exceptions, shows a toast
				// and returns null; it sends the user's sid, the push user id, the channel id and
				// the constant 2.
				ProtocolData<Object> result = user == null ? null : ApiProxy.getProxy(AuthApi.class).deviceSet(
						user.getSid(), userId, channelId, 2);
				System.out.println("绑定设备:"+JSON.toJSONString(result));
			}
		}).start();
	}

	/**
	 * Logs only; both lists must be non-null because toArray is called on them.
	 */
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags() errorCode: " + errorCode
				+ ", successTags: "
				+ Arrays.toString(successTags.toArray(new String[successTags.size()])) +
				", failTags: "
				+ Arrays.toString(failTags.toArray(new String[failTags.size()])) +
				", requestId: " + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * 解绑本channel。
	 * @param context 广播上下文
	 * @param errorCode 错误码。0解绑定成功，其他为解绑定失败
	 * @param requestId 向服务端发起的请求id
	 */
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Logs only; no state is cleared on unbind.
		String responseString = "onUnbind() errorCode: " + errorCode
				+ ", successTags: "
				+ ", requestId: " + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 *  查询当前绑定的tag。
	 * @param context 广播上下文
	 * @param errorCode 错误码。0查询成功，其他为失败
	 * @param tags 查询到的tags列表
	 * @param requestId 向服务端发起的请求id
	 */
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		// Logs only; tags must be non-null, since toArray is called on it.
		String responseString = "onListTags() errorCode: " + errorCode
				+ ", successTags: "
				+ Arrays.toString(tags.toArray(new String[tags.size()]))
				+ ", requestId: " + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 *  接收设置tag后的返回结果
	 * @param context 广播上下文
	 * @param errorCode 错误码。0设置成功，其他为失败
	 * @param successTags 成功的tags列表
	 * @param failTags 失败的tags列表
	 * @param requestId 向服务端发起的请求id
	 */
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		// Logs only; reached from onReceiveMethod for "method_set_tags", with both lists built
		// from the response arrays.
		String responseString = "onSetTags() errorCode: " + errorCode
				+ ", successTags: "
				+ Arrays.toString(successTags.toArray(new String[successTags.size()])) +
				", failTags: "
				+ Arrays.toString(failTags.toArray(new String[failTags.size()])) +
				", requestId: " + requestId;
		Log.d(TAG, responseString);
	}
}
