/*
 * Fetches the subject list through the SubjectApi proxy on the running thread and posts it to the
 * Handler in obj, with what set to 2.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.coolschool.api.SubjectApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;

import com.quarivio.http.proxy.ApiProxy;

import java.util.List;

public class SubjectLoadTask implements Runnable{

	private Handler handler;

	public SubjectLoadTask(Handler mHandler) {
		handler = mHandler;
	}

	@Override
	public void run() {
		
		ProtocolData<List<Subject>> subjectsData = ApiProxy.getProxy(SubjectApi.class)
				.items();
		
		Message message = new Message();
		// This code must stay distinct from the 1 and 3 used by the other loaders if they share a
		// Handler.
		message.what = 2;
		message.obj = subjectsData;
		handler.sendMessage(message);
		
	}

}
