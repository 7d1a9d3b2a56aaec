// Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils (xUtils is served by no package registry). Only
// download(url, target, callback) is here: a plain GET over HttpURLConnection on a background thread,
// written straight to the target file, without resuming, with callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public HttpUtils() {
	}

	/**
	 * Downloads url into the file target. A target that exists already fails with code 416 (range not
	 * satisfiable), as the original does; an HTTP status of 300 or more fails with that status.
	 */
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		DownloadHandler handler = new DownloadHandler(url, new File(target), callback);
		handler.begin();
		return handler;
	}

	private static final class DownloadHandler extends HttpHandler<File> implements Runnable {
		private final String url;
		private final File target;
		private volatile HttpURLConnection connection;

		DownloadHandler(String url, File target, RequestCallBack<File> callBack) {
			super(callBack);
			this.url = url;
			this.target = target;
		}

		void begin() {
			postStart();
			if (target.exists()) {
				String msg = "file already exists: " + target.getAbsolutePath();
				postFailure(new HttpException(416, msg), msg);
				return;
			}
			// Each download gets a new thread, with no cap on how many run at once; xUtils runs
			// downloads on its shared, size-limited thread pool.
			new Thread(this, "HttpUtils-download").start();
		}

		@Override
		public void run() {
			InputStream in = null;
			OutputStream out = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				int status = connection.getResponseCode();
				if (status >= 300) {
					String msg = status + " " + connection.getResponseMessage();
					postFailure(new HttpException(status, msg), msg);
					return;
				}
				long total = connection.getContentLength();
				File parent = target.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				in = connection.getInputStream();
				out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastPost = System.nanoTime();
				postLoading(total, 0);
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (stopRequested()) {
						return;
					}
					out.write(buffer, 0, n);
					current += n;
					if (System.nanoTime() - lastPost > 100000000L) { // at most ten progress calls a second
						postLoading(total, current);
						lastPost = System.nanoTime();
					}
				}
				out.close();
				out = null;
				postLoading(total < 0 ? current : total, current);
				postSuccess(target);
			} catch (IOException e) {
				if (!stopRequested()) {
					postFailure(new HttpException(e), e.getMessage());
				}
			} finally {
				closeQuietly(in);
				closeQuietly(out);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void abort() {
			final HttpURLConnection c = connection;
			if (c != null) {
				// Off the calling (main) thread, since closing a connection may touch the network.
				new Thread(new Runnable() {
					@Override
					public void run() {
						c.disconnect();
					}
				}).start();
			}
		}

		private static void closeQuietly(java.io.Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
