// Stand-in for the Baidu push SDK's entry point (com.baidu.android.pushservice.PushManager), which no
// package registry serves. startWork answers as the push service would: it broadcasts the bind result
// (action com.baidu.android.pushservice.action.RECEIVE, method_bind) to this app's own receiver, with
// ids made on this device and kept in the prefs file "baidu_push_stub".
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String PREFS_NAME = "baidu_push_stub";

	private PushManager() {
	}

	/**
	 * Binds this device. loginType 0 means the apiKey identifies the app. The result arrives
	 * asynchronously as a broadcast to the app's receiver, as the real service sends it.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		String channelId = prefs.getString("channel_id", null);
		if (userId == null || channelId == null) {
			// The user id follows the device (ANDROID_ID) when it is known; the channel is new per install.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Once stored, these ids are reused on every later call, whereas the real SDK gets
			// them from the push servers.
			userId = number(androidId != null ? androidId + "/" + context.getPackageName() : UUID.randomUUID().toString());
			channelId = number(UUID.randomUUID().toString());
			prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		// The app id is the same for every device of this app and key.
		String appId = number(context.getPackageName() + "/" + apiKey);
		String requestId = number(UUID.randomUUID().toString());

		byte[] content;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", appId);
			params.put("user_id", userId);
			params.put("channel_id", channelId);
			JSONObject json = new JSONObject();
			json.put("request_id", requestId);
			json.put("response_params", params);
			content = json.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		Intent intent = new Intent(ACTION_RECEIVE);
		intent.putExtra("method", "method_bind");
		// error_msg is always 0, so every bind reports success; the real service answers a failed
		// bind with a nonzero code.
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** A stable positive decimal id made from the given text. */
	private static String number(String seed) {
		long bits;
		try {
			bits = UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).getMostSignificantBits();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return String.valueOf(bits & Long.MAX_VALUE);
	}
}
