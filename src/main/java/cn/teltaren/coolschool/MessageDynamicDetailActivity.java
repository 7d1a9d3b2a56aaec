/*
 * Shows one dynamic message in two passes. The copy passed in the intent is shown at once, with
 * its age measured against the device clock. A worker then fetches the full detail by uid and, on
 * the UI thread, dismisses the progress dialog. When the result validates, it redraws title and
 * content and measures the age against the server's request time.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.coolschool.model.DynamicMessage;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.api.DynamicApi;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.Calendar;

/**
 * 动态消息详情
 * 
 *
 */
public class MessageDynamicDetailActivity extends BaseActivity {
	
	public static final String EXTRA_MESSAGE = MessageDynamicDetailActivity.class
			.getName() + "_msg";

	private static final String TAG = MessageDynamicDetailActivity.class.getSimpleName();

	private TextView titleView, contentView, timeView;

	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(MessageDynamicDetailActivity.this,
				R.layout.activity_messagedynamic_detail));

		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);
		timeView = (TextView) findViewById(R.id.txt_time);

		Intent intent = getIntent();

		DynamicMessage msg = (DynamicMessage) intent
				.getSerializableExtra(EXTRA_MESSAGE);

		if (msg != null) {
			// First pass, from the intent copy. Its time is shown relative to now on the device.
			showMessage(msg, true);
		}

		progressDialog = ProgressDialog.show(this, null, "加载中...");

		loadDetail(msg.getUid());

	}

	private final void showDetail(final ProtocolData<DynamicMessage> data) {
		final DynamicMessage msg = data.getData();
		if (msg != null) {
			showMessage(msg, false);

			try {
				String serverTime = data.getRequestTime();
				Calendar nowDate = null;

				// With no request time from the server, the device's current time is used as the
				// reference instead.
				if (TextUtils.isEmpty(serverTime))
					nowDate = Calendar.getInstance();
				else
					nowDate = DateUtils.parse(serverTime,
							"yyyy-MM-dd HH:mm");

				// Both times use the pattern yyyy-MM-dd HH:mm. For example, 10:00 and 10:30 on the
				// same day are passed as two Calendars 30 minutes apart.
				Calendar msgTime = DateUtils.parse(msg.getTime(),
								"yyyy-MM-dd HH:mm");

				timeView.setText(DateUtils.distanceTime(
						msgTime,
						nowDate));

			} catch (Exception e) {
				// Any parse failure falls back to the raw time string, so the view is never left
				// blank.
				timeView.setText(msg.getTime());
				Log.e(TAG, e.getMessage(), e);
			}

		}
	}

	private final void showMessage(DynamicMessage msg, boolean isUpdateTime) {
		titleView.setText(msg.getTitle());
		contentView.setText(msg.getContent());
		if (isUpdateTime) {
			try {
				timeView.setText(DateUtils.distanceBeforeNow(DateUtils
						.parse(msg.getTime(), "yyyy-MM-dd HH:mm")));
			} catch (Exception e) {
				timeView.setText(msg.getTime());
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	private final void loadDetail(final int uid) {
		TaskExecutor.submit(new Runnable() {

			@Override
			public void run() {
				final ProtocolData<DynamicMessage> result = ApiProxy.getProxy(
						DynamicApi.class).detail(uid);

				// The result is handed to the UI thread, because the views and the dialog must be
				// changed there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();

						// An invalid result only closes the dialog, and the content from the
						// intent stays on screen.
						if (ProtocolData.validate(result)) {
							showDetail(result);
						}
					}
				});

			}

		});
	}

	public final void onBack(View view) {
		this.finish();
	}

}
