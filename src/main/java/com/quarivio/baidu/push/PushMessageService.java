/*
 * Turns each pass-through message that PushMessageReceiver forwards into a status-bar notification
 * that opens LoginActivity when tapped. onCreate obtains the NotificationManager, which
 * onStartCommand relies on when it stores the message and calls createNotification.
 */
package com.quarivio.baidu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.teltaren.coolschool.LoginActivity;
import cn.teltaren.coolschool.R;

public class PushMessageService extends Service {

	private NotificationManager notificationManager;
	/**
	 * A static counter that gives each notification its own id, so a new message never replaces an
	 * earlier one; it restarts at 0 with each new process.
	 */
	private static int notificationId = 0;
	/**
	 * Set by onStartCommand and read by createNotification, so it must be assigned before a
	 * notification is built.
	 */
	private String message;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("aa----->");
		// A null intent carries no message, so nothing is posted.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);

		} else {
			message = intent.getStringExtra(PushMessageReceiver.MESSAGE_KEY);
			if (!TextUtils.isEmpty(message)) {
				System.out.println("message : " + message);
				createNotification();
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@SuppressWarnings("deprecation")
	public void createNotification() {
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.icon;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.activity_notification);
		mNotification.contentView.setTextViewText(R.id.notification_message,
				message);

		Intent startIntent = new Intent();
		startIntent.setClass(this, LoginActivity.class);
		// Request code 0 with the same target intent means all notifications share one
		// PendingIntent; FLAG_IMMUTABLE keeps its intent from being altered.
		mNotification.contentIntent = PendingIntent.getActivity(this, 0,
				startIntent, PendingIntent.FLAG_IMMUTABLE);

		// Auto-cancel removes the notification once it is tapped; DEFAULT_VIBRATE adds the system
		// vibration.
		mNotification.flags = mNotification.flags
				| Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = mNotification.defaults | Notification.DEFAULT_VIBRATE ;

		// Post-increment means the first notification gets id 0 and the next gets 1.
		notificationManager.notify(notificationId++, mNotification);
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}
}
