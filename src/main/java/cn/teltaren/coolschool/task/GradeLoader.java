/*
 * Fetches the grade list through the GradeApi proxy on the running thread and posts it to the
 * Handler in obj, with what set to 3.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.coolschool.api.GradeApi;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.proxy.ApiProxy;

import java.util.List;

public class GradeLoader implements Runnable{

	private Handler handler;

	public GradeLoader(Handler mHandler) {
		handler = mHandler;
	}

	@Override
	public void run() {
		
		ProtocolData<List<Grade>> gradesData = ApiProxy.getProxy(GradeApi.class)
				.items();
		
		Message message = new Message();
		// The receiving Handler tells results apart by what: 3 here, 2 in SubjectLoadTask and 1 in
		// LiveVideoLoadTask. A Handler shared by these loaders depends on the codes staying
		// distinct.
		message.what = 3;
		message.obj = gradesData;
		handler.sendMessage(message);
		
	}

}
