/*
 * Application base that sets up the shared image loader at startup and prints a JSON device
 * summary. It keeps a list of registered activities so exit can finish them all, and posts toasts
 * to the main thread from any caller thread. Its uncaught-exception callback only prints the stack
 * trace.
 */
package com.quarivio.view;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class BaseApplication extends FrontiaApplication implements Thread.UncaughtExceptionHandler {

	/**
	 * Filled and emptied only through addActivity and removeActivity; exit walks it.
	 */
	protected List<Activity> activities = new LinkedList<Activity>();
	/**
	 * Bound to the main looper so showToast works from background threads.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoader(this);
		System.out.println(getDeviceInfo(this));
	}

	private void initImageLoader(Context context) {
		// Default display options: cache in memory and on disk, and reset the view before each
		// load.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();
		// 10 MB LRU memory cache, 50 MB disk cache, MD5-hashed file names, newest requests first
		// (LIFO) and worker threads two steps below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public final void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public final void exit() {
		// Walks from the end, so the most recently registered activity finishes first.
		for (int idx = activities.size() - 1; idx >= 0; idx--) {
			activities.get(idx).finish();
		}
		// Ends the process once every finish call has been issued.
		System.exit(0);
	}

	public final void showToast(final String msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Fallback order when empty: telephony device ID, then the Wi-Fi MAC, then the Android
			// ID.
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			// Any exception, such as a missing permission or service, makes the method return
			// null.
			e.printStackTrace();
		}
		return null;
	}

}
