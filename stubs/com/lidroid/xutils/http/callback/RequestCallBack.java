// Stand-in for xUtils 2.x com.lidroid.xutils.http.callback.RequestCallBack (xUtils is served by no
// package registry). Every method is called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/**
	 * Only a no-argument constructor; the xUtils class also has ones taking a progress rate or a
	 * user tag.
	 */
	public RequestCallBack() {
	}

	/** Before the transfer begins. */
	public void onStart() {
	}

	/** Progress in bytes; total is -1 while the length is unknown. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** After HttpHandler.stop() ended the transfer; neither onSuccess nor onFailure follows. */
	public void onStopped() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
