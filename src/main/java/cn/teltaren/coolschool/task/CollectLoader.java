/*
 * Fetches the favorite categories through the FavoriteApi proxy on whatever thread runs it. It
 * then posts the result to the given Handler as a MSG_LOAD_DONE message with the data in obj. The
 * Handler handles the message on its own thread, typically the UI thread.
 */
package cn.teltaren.coolschool.task;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.coolschool.PersonalCollectActivity;
import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.Collect;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.proxy.ApiProxy;

import java.util.List;

/**
 * 加载收藏分类信息
 */
public class CollectLoader implements Runnable {

	private Handler handler;

	private ProtocolData<List<Collect>> collectData;

	public CollectLoader(Handler mHandler) {
		handler = mHandler;
	}

	@Override
	public void run() {
		collectData = ApiProxy.getProxy(FavoriteApi.class)
				.favoriteTypeItems();
		Message msg = new Message();
		msg.what = PersonalCollectActivity.MSG_LOAD_DONE;
		msg.obj = collectData;
		// The data is sent as returned, with no check, so the receiver must handle a null or
		// failed result.
		handler.sendMessage(msg);
	}
}
