// Stand-in for xUtils 2.x com.lidroid.xutils.http.HttpHandler (xUtils is served by no package registry):
// the handle of one running transfer. Subclasses (HttpUtils' download) do the transfer on a background
// thread and report through the protected post* methods, which deliver the callbacks on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class HttpHandler<T> {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final RequestCallBack<T> callBack;
	private volatile boolean stopped;
	/** Set on the main thread when onSuccess or onFailure has been delivered. */
	private volatile boolean finished;

	protected HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	/** True once stop() was called or the transfer has ended (success or failure). */
	public boolean isStopped() {
		return stopped || finished;
	}

	/**
	 * Ends the transfer. Deletes nothing; calls onStopped on the main thread (at once when called
	 * there). Does nothing when the transfer is already stopped or has ended.
	 */
	public void stop() {
		if (isStopped()) {
			return;
		}
		stopped = true;
		abort();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callBack.onStopped();
			}
		});
	}

	/** Breaks off the running transfer; called once by stop(). */
	protected abstract void abort();

	protected final boolean stopRequested() {
		return stopped;
	}

	protected final void postStart() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					callBack.onStart();
				}
			}
		});
	}

	protected final void postLoading(final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped && !finished) {
					callBack.onLoading(total, current, false);
				}
			}
		});
	}

	protected final void postSuccess(final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped && !finished) {
					finished = true;
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			}
		});
	}

	protected final void postFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped && !finished) {
					finished = true;
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
