/*
 * Runnable that fetches a lesson's detail through the ContentApi proxy on whichever thread runs
 * it, then posts the ProtocolData to the handler as a Message with what = 1. run does no
 * validation; the handler must check the response itself.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.coolschool.api.ContentApi;
import cn.teltaren.coolschool.model.LessonDetail;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.proxy.ApiProxy;

/**
 * 异步加载知识点
 */
public class LessonDetailTask implements Runnable {

	private int uid;
	private Handler handler;

	private ProtocolData<LessonDetail> lessonData;

	public LessonDetailTask(int uid, Handler mHandler) {
		this.uid = uid;

		handler = mHandler;
	}

	@Override
	public void run() {
		// A blocking network call, so run must execute off the Android main thread.
		lessonData = ApiProxy.getProxy(ContentApi.class).lessonDetail(uid);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = lessonData;
		handler.sendMessage(msg);
	}
}
