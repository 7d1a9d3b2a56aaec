/*
 * Runnable that loads a subject's course categories through ContentApi, reorders them with
 * LetterIndexer, and posts the result to the handler as what = 1. The handler receives the list
 * itself, not the ProtocolData wrapper.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.coolschool.api.ContentApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.VideoCategory;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.LetterIndexer;

import java.util.List;

/**
 * 异步加载课程表数据
 */
public class LessonListTask implements Runnable {

	private String subjectUid;
	private Handler handler;

	private ProtocolData<List<VideoCategory>> courseData;

	public LessonListTask(String uid, Handler mHandler) {
		subjectUid = uid;
		handler = mHandler;
	}

	@Override
	public void run() {
		List<VideoCategory> sortlessons = null;
		courseData = ApiProxy.getProxy(ContentApi.class).courseItems(
				subjectUid);

		// When validation fails, sortlessons stays null and the handler receives a null obj, so it
		// has to treat null as a failure.
		if (ProtocolData.validate(courseData)) {
			sortlessons = LetterIndexer.sortList(
					LetterIndexer.sortIndex(courseData.getData()),
					courseData.getData());
		}
		Message msg = new Message();
		msg.obj = sortlessons;
		msg.what = 1;
		handler.sendMessage(msg);
	}
}
