/*
 * Runnable that fetches one video's detail through ContentApi and posts the ProtocolData to the
 * handler with what = 1, then logs it as JSON.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltaren.coolschool.api.ContentApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.VideoDetail;

import com.alibaba.fastjson.JSON;
import com.quarivio.http.proxy.ApiProxy;

/**
 * 异步加载视频
 */
public class VideoDetailTask implements Runnable {

	private int uid;
	private Handler handler;

	private ProtocolData<VideoDetail> videoData;

	public VideoDetailTask(int uid, Handler mHandler) {
		this.uid = uid;

		handler = mHandler;
	}

	@Override
	public void run() {
		videoData = ApiProxy.getProxy(ContentApi.class).videoDetail(uid);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = videoData;
		handler.sendMessage(msg);
		// This runs after sendMessage, so the handler may already be handling the message while
		// the log is written.
		Log.v("MicroVideoDetailActivity", JSON.toJSONString(videoData));
	}
}
