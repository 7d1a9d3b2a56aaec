/*
 * A Thread subclass, so it can be started directly as well as submitted to a pool. It fetches
 * live-video lectures through the LiveVideoApi proxy, logs them, and posts them to the Handler
 * with what set to 1.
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

import java.util.List;

public class LiveVideoLoadTask extends Thread {

	private Handler handler;
	private ProtocolData<List<Lecture>> liveVideoData;

	public LiveVideoLoadTask(Handler mHandler) {
		handler = mHandler;
	}

	@Override
	public void run() {
		liveVideoData = ApiProxy.getProxy(LiveVideoApi.class)
				.liveVideoItems();
		// Serializes the whole result on the worker thread only for the verbose log, before the
		// message is posted.
		Log.v("MicroLiveVideo", JSON.toJSONString(liveVideoData));

		Message msg = new Message();
		msg.what = 1;
		msg.obj = liveVideoData;
		// Sent as returned, so the receiver must cope with null or failed data.
		handler.sendMessage(msg);
	}
}
