/*
 * Shows a paged list of dynamic messages, keeps the current user's unread-message badge in step
 * with it, and opens a detail screen when a row is tapped. onCreate hands layout ids to the list
 * controller, installs RefreshHandler and asks for a refresh after 500 ms. The controller's
 * results come back to RefreshHandler, which fills the adapter and resets the unread count from
 * the server. generateItemView draws each row with a relative time. Tapping an unread row marks it
 * read locally and lowers the count by one. DetailDialog first shows a given message, then reloads
 * it from DynamicApi on a worker thread and shows it again.
 */
package cn.teltaren.coolschool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.coolschool.api.DynamicApi;
import cn.teltaren.coolschool.model.DynamicMessage;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.model.page.MessageDynamicPage;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.template.listview.ListActivityTemplate;
import com.quarivio.template.listview.ListMessageHandler;
import com.quarivio.template.listview.PageListController;
import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;

import java.util.Calendar;
import java.util.List;

public class MessageDynamicListActivity extends ListActivityTemplate<DynamicMessage, MessageDynamicPage, DynamicApi> {
	private final static String TAG = MessageDynamicListActivity.class.getSimpleName();

	private DetailDialog detailDialog;
	/**
	 * Badge showing the user's unread-message count; updateUnreadCount is the only code that
	 * changes it.
	 */
	private TextView unreadCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These ids are set before super.onCreate so they are already in place when the base
		// class's onCreate runs.
		controller.setLayoutId(R.layout.activity_messagedynamic_list);
		controller.setListViewId(R.id.lv);
		super.onCreate(savedInstanceState);

		unreadCountView = (TextView) findViewById(R.id.txt_msg_num);

		detailDialog = new DetailDialog(this);

		controller.getListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 does not map to a message, so data rows are offset by one: a tap at
				// position 3 reads adapter item 2.
				if (position > 0) {
					DynamicMessage msg = controller.getAdapter().getItem(position - 1);

					// The read state and the count change only on the client. The next refresh
					// replaces the count with the server's value in RefreshHandler.
					if (msg.isUnread()) {
						msg.setIsUnread(false);
						view.setBackgroundColor(Color.WHITE);
						User u = app.getCurrentUser();
						// The count can drop to zero or below here; updateUnreadCount hides the
						// badge for any value of 0 or less.
						u.setMessageUnreadCount(u.getMessageUnreadCount() - 1);
						updateUnreadCount();
					}

					Intent intent = new Intent(MessageDynamicListActivity.this, MessageDynamicDetailActivity.class);
					intent.putExtra(MessageDynamicDetailActivity.EXTRA_MESSAGE, msg);
					startActivity(intent);
				}
			}
		});

		// The handler is replaced before the delayed refresh below is posted, so refresh results
		// go to RefreshHandler.
		controller.setHandler(new RefreshHandler(controller));

		controller.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				controller.refresh();
			}
		}, 500);
	}

	@Override
	public View generateItemView(int position, View convertView, ViewGroup parent, List<DynamicMessage> data) {
		ItemHolder holder = null;

		// Standard view recycling: the views are looked up once, kept in an ItemHolder tag and
		// reused on later calls.
		if (convertView == null) {
			convertView = ViewHierarchyUtils.computeLayout(this, R.layout.item_messagedynamic_list);

			holder = new ItemHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img_time);
			holder.iconView.setColorFilter(getResources().getColor(android.R.color.darker_gray));
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		DynamicMessage message = data.get(position);

		// Unread rows get a light orange background. The click listener turns a row white again
		// when it is opened.
		if (message.isUnread()) {
			convertView.setBackgroundColor(getResources().getColor(R.color.orange_shallow));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}

		try {
			// Ages are measured against the request time the server returned for this page. Only
			// when that time is empty is the device clock used, so every row on a page shares the
			// same "now".
			String time = controller.getProtocolData().getRequestTime();
			Calendar currentTime = TextUtils.isEmpty(time) ? Calendar.getInstance() : DateUtils.parse(time, "yyyy-MM-dd HH:mm");
			holder.timeView.setText(DateUtils.distanceTime(DateUtils.parse(message.getTime(), "yyyy-MM-dd HH:mm"), currentTime));
		} catch (Exception e) {
			holder.timeView.setText(message.getTime());
			Log.e(TAG, e.getMessage(), e);
		}

		holder.titleView.setText(message.getTitle());
		holder.contentView.setText(message.getContent());

		return convertView;
	}

	public final void onBack(View view) {
		finish();
	}

	/**
	 * Reads the count from the current user rather than taking it as an argument, so callers must
	 * update the user first.
	 */
	private final void updateUnreadCount() {
		int num = app.getCurrentUser().getMessageUnreadCount();

		if (num <= 0) {
			unreadCountView.setVisibility(View.GONE);
		} else {
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText(String.valueOf(num));
		}
	}

	/**
	 * Dialog with no title that shows a message's title, content and relative time, plus a
	 * progress bar shown while the full detail is loading.
	 */
	private final class DetailDialog extends Dialog {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		ProgressBar progressBar;
		Button closeButton;

		public DetailDialog(Context context) {
			super(context);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(ViewHierarchyUtils.computeLayout(context, R.layout.dialog_messagedynamic));
			this.setCancelable(true);

			titleView = (TextView) this.findViewById(R.id.txt_title);
			contentView = (TextView) this.findViewById(R.id.txt_content);
			timeView= (TextView) this.findViewById(R.id.txt_time);
			progressBar = (ProgressBar) this.findViewById(R.id.pb);

			closeButton = (Button) this.findViewById(R.id.btn_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailDialog.this.dismiss();
				}
			});
		}

		/**
		 * Fills the dialog at once from the given message, then replaces those values with the
		 * server's detail if the request succeeds. If it fails, the first values stay.
		 */
		public final void setData(final DynamicMessage message) {
			setProgressVisibility(View.VISIBLE);
			bindDetail(message);

			TaskExecutor.submit(new Runnable() {
				@Override
				public void run() {
					// Blocking network call, so it runs on TaskExecutor and not on the UI thread.
					final ProtocolData<DynamicMessage> result = ApiProxy.getProxy(DynamicApi.class).detail(message.getUid());

					// The progress bar is hidden whether or not the request succeeded.
					setProgressVisibility(View.GONE);

					if (ProtocolData.validate(result)) {
						bindDetail(result.getData());
					}
				}
			});
		}

		/**
		 * Can be called from the worker thread, so view updates are posted with runOnUiThread. The
		 * time here is measured against the device clock, not a server request time.
		 */
		private final void bindDetail(final DynamicMessage message) {
			MessageDynamicListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleView.setText(message.getTitle());
					contentView.setText(message.getContent());

					try {
						timeView.setText(DateUtils.distanceBeforeNow(DateUtils.parse(message.getTime(), "yyyy-MM-dd HH:mm")));
					} catch (Exception e) {
						timeView.setText(message.getTime());
						Log.e(TAG, e.getMessage(), e);
					}
				}
			});
		}

		private final void setProgressVisibility(final int state) {
			MessageDynamicListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(state);
				}
			});
		}
	}

	/**
	 * Receives the list controller's messages and applies the latest protocol data to the adapter
	 * and the unread badge.
	 */
	private final class RefreshHandler extends ListMessageHandler<DynamicMessage, MessageDynamicPage, DynamicApi> {

		public RefreshHandler(PageListController<DynamicMessage, MessageDynamicPage, DynamicApi> controller) {
			super(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any exception is only printed, so a bad response cannot crash the screen.
			try {
				ProtocolData<PageData<DynamicMessage>> pd = controller.getProtocolData();

				switch (msg.what) {
				case 1: { // 刷新数据
					if (ProtocolData.validate(pd)) {
						app.getCurrentUser().setMessageUnreadCount(pd.getData().getUnreadCount());
						updateUnreadCount();

						List<DynamicMessage> items = pd.getData().getItems();

						controller.getAdapter().setData(items);
						// The blank page is shown only when a refresh returns no items. INVISIBLE
						// keeps the layout space, while GONE would not.
						controller.getBlankPageLayout().setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					}
				}
					break;

				case 2: { // 加载更多
					if (ProtocolData.validate(pd)) {
						app.getCurrentUser().setMessageUnreadCount(pd.getData().getUnreadCount());
						updateUnreadCount();

						List<DynamicMessage> items = pd.getData().getItems();

						// Load-more appends to the rows already shown and does not touch the blank
						// page.
						controller.getAdapter().addData(items);
					}
				}
					break;

				case 3: { // 停止加载
					controller.stopLoad();
				}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class ItemHolder {
		TextView timeView;
		ImageView iconView;
		TextView titleView;
		TextView contentView;
	}
}
