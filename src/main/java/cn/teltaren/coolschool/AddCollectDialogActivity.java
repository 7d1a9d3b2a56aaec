/*
 * Adds a favourite from a dialog-styled screen. onCreate reads the type, the target and a
 * suggested title from the launching intent, and the user may edit that title. onConfirm sends
 * favoriteAdd on a TaskExecutor worker and handles the reply back on the UI thread. Only a
 * validated reply sets RESULT_ADDED and closes the screen; any other reply leaves the dialog open
 * so the user can retry or cancel.
 */
package cn.teltaren.coolschool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

/**
 * 添加收藏 (dialog theme). Extras: "typeUid" int, "targetUid" int, "title" String. The title can be
 * edited; on success the result is 200, which the detail screens take as "saved".
 */
public class AddCollectDialogActivity extends BaseActivity {

	public static final int RESULT_ADDED = 200;

	private EditText titleInput;

	/**
	 * Both default to 0 when the extra is missing and are passed to favoriteAdd unchanged.
	 */
	private int typeUid, targetUid;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout draws its own heading, so the dialog theme's title bar is dropped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_add_collect_dialog));
		typeUid = getIntent().getIntExtra("typeUid", 0);
		targetUid = getIntent().getIntExtra("targetUid", 0);
		titleInput = (EditText) findViewById(R.id.title);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			titleInput.setText(title);
			// Puts the cursor after the prefilled text, so typing appends to it instead of
			// inserting at the start.
			titleInput.setSelection(title.length());
		}
	}

	public void onCancel(View view) {
		finish();
	}

	public void onConfirm(View view) {
		final String title = titleInput.getText().toString().trim();
		// The title is trimmed first, so a title of only spaces counts as empty and no request is
		// sent.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		// Held in a field because the UI-thread runnable dismisses it once the request has
		// finished, whatever the reply.
		progressDialog = ProgressDialog.show(this, "", "收藏中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker because the proxy call blocks on the network.
				final ProtocolData<Object> result = ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(typeUid, targetUid, title);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// validate shows the server message itself when the code is not 0.
						if (ProtocolData.validate(result)) {
							String tip = "收藏成功";
							// A non-empty server message replaces the default tip.
							if (!TextUtils.isEmpty(result.getMessage()))
								tip = result.getMessage();
							Toast.makeText(AddCollectDialogActivity.this, tip, Toast.LENGTH_SHORT).show();
							setResult(RESULT_ADDED);
							finish();
						}
					}
				});
			}
		});
	}

}
