/*
 * Runnable that fetches one lecture through the LiveVideoApi proxy, logs the response as JSON at
 * verbose level, and posts the ProtocolData to the handler with what = 1. Like the other tasks, it
 * has to run off the main thread.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltaren.coolschool.api.LiveVideoApi;
import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.ProtocolData;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;

public class LiveVideoDetailTask implements Runnable {

	private static final String TAG = "MicroLiveVideoDetailActivity";

	private int uid;

	private Handler handler;

	private ProtocolData<Lecture> lectureData;

	public LiveVideoDetailTask(int uid, Handler mHandler) {
		this.uid = uid;
		handler = mHandler;
	}

	@Override
	public void run() {
		lectureData = ApiProxy.getProxy(LiveVideoApi.class).liveVideoDetail(
				uid);
		// Serializes the whole response on every run just for the log.
		Log.v(TAG, JSON.toJSONString(lectureData));

		Message msg = new Message();
		msg.what = 1;
		msg.obj = lectureData;
		handler.sendMessage(msg);
	}

}
