/*
 * Edits the logged-in user's name and avatar. The name path runs from onSave to infoSet on a
 * TaskExecutor worker and then to handler message 1, which stores the new name in the app's user
 * and closes with RESULT_OK. The avatar path runs from the popup in onClick to the camera or
 * gallery and then to onActivityResult, which gets a Bitmap. uploadAvatar writes it to a temporary
 * JPEG and posts it through avatarSet, whose AvatarCallback parses the reply, stores the new
 * avatar URL and refreshes the image. Both paths share progressDialog and write through
 * app.setUser, which also persists the user.
 */
package cn.teltaren.coolschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.FileUtils;
import com.quarivio.util.ImageUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.TakePhotoPopupWindow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 修改个人信息: the name (user/info/set) and the avatar (camera or gallery, uploaded to
 * user/avatar/set). Each change is written into the app's current user, which
 * PersonalSpaceFragment reads again on return.
 */
public class ModPerInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1, REQUEST_PICK_PHOTO = 2;

	/** Longest side of the uploaded avatar, in px. */
	private static final int AVATAR_MAX_SIZE = 480;

	private View rootView;

	private ImageView avatarView;

	private EditText nameInput;

	/**
	 * Created anew on each avatar tap; the two photo buttons dismiss the latest one.
	 */
	private TakePhotoPopupWindow popupMenu;

	private ProgressDialog progressDialog;

	/**
	 * The default avatar drawable covers loading, failure and an empty URL; images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.defaul_avatar)
			.showImageOnLoading(R.drawable.defaul_avatar)
			.showImageForEmptyUri(R.drawable.defaul_avatar)
			.cacheInMemory(true)
			.cacheOnDisc(true).build();

	/** what 1: obj is the ProtocolData<User> answer of infoSet. */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				ProtocolData<User> result = (ProtocolData<User>) msg.obj;
				if (ProtocolData.validate(result)) {
					User user = app.getCurrentUser();
					// Prefers the name the server returns; falls back to the field's text when the
					// reply carries no user or an empty name.
					user.setName(result.getData() != null && !TextUtils.isEmpty(result.getData().getName())
							? result.getData().getName() : nameInput.getText().toString().trim());
					// setUser also persists the change, so a process restart still shows the new
					// name.
					app.setUser(user);
					Toast.makeText(ModPerInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = ViewHierarchyUtils.computeLayout(this, R.layout.activity_mod_per_info);
		setContentView(rootView);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nameInput = (EditText) findViewById(R.id.name);
		findViewById(R.id.avatar_layout).setOnClickListener(this);

		// Fills the form from the cached user, and the avatar loads through ImageLoader with the
		// options above.
		User user = app.getCurrentUser();
		nameInput.setText(user.getName());
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, avatarOptions);
	}

	public void onBack(View view) {
		finish();
	}

	/** 保存姓名 */
	public void onSave(View view) {
		final String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, "", "提交中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				ProtocolData<User> result = ApiProxy.getProxy(AuthApi.class).infoSet(name);
				handler.obtainMessage(1, result).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_layout:
			// This activity is also the popup's click listener, so the popup's two buttons come
			// back here as btn_take_photo and btn_pick_photo.
			popupMenu = new TakePhotoPopupWindow(this, this, "拍照", "从相册选择");
			popupMenu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_take_photo:
			popupMenu.dismiss();
			// Without EXTRA_OUTPUT the camera returns a small bitmap in "data", enough for an avatar.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			popupMenu.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or pick, or one that returns no intent, is dropped without a
		// message.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
				// A gallery image is loaded from its file path and scaled by AVATAR_MAX_SIZE
				// before upload.
				bitmap = ImageUtils.zoomFileBitmapToMaxSize(ImageUtils.getPicPath(data.getData(), this), AVATAR_MAX_SIZE);
			}
		} catch (Exception e) {
			// Any failure while reading or scaling is only logged and ends as a null bitmap, which
			// is reported below.
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		uploadAvatar(bitmap);
	}

	private void uploadAvatar(Bitmap bitmap) {
		// The timestamp gives each upload its own file; AvatarCallback deletes it when the upload
		// ends.
		File file = new File(FileUtils.getPicCacheFile(this), "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cancelable: a request that fails before it starts never calls back.
		progressDialog = ProgressDialog.show(this, "", "上传头像中...", true, true);
		// The upload runs asynchronously; its outcome arrives in AvatarCallback, which also
		// dismisses the dialog.
		ApiProxy.getProxy(AuthApi.class).avatarSet(file, new AvatarCallback(file));
	}

	/** The body of the upload is the usual envelope with the updated User as data. */
	private final class AvatarCallback extends RequestCallBack<String> {

		/**
		 * Kept so the temporary JPEG is deleted whether the upload succeeds or fails.
		 */
		private File file;

		public AvatarCallback(File file) {
			this.file = file;
		}

		@Override
		public void onSuccess(ResponseInfo<String> rspInfo) {
			progressDialog.dismiss();
			file.delete();
			ProtocolData<User> result = null;
			try {
				// The TypeReference keeps the generic User type for fastjson; a body that fails to
				// parse leaves result null.
				result = JSON.parseObject(rspInfo.result, new TypeReference<ProtocolData<User>>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply that fails validation has already been shown by validate, so only a null
			// parse result gets its own message below.
			if (ProtocolData.validate(result) && result.getData() != null) {
				User user = app.getCurrentUser();
				user.setAvatar(result.getData().getAvatar());
				app.setUser(user);
				ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, avatarOptions);
				Toast.makeText(ModPerInfoActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
				// The screen stays open after an avatar change; RESULT_OK tells the caller to
				// reload once the user leaves.
				setResult(RESULT_OK);
			} else if (result == null) {
				Toast.makeText(ModPerInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			file.delete();
			Toast.makeText(ModPerInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
		}
	}

}
