/*
 * Scans a QR code with the back camera and reports it to the server. The camera opens only when
 * three conditions hold together: the surface exists, camera permission is held and nothing has
 * been decoded yet. openCamera is called from every event that can complete them, namely onResume,
 * surfaceCreated and a granted permission. Preview frames are requested one at a time;
 * onPreviewFrame decodes the luminance plane with zxing and either asks for the next frame or, on
 * success, closes the camera and submits the text with targetUid. The reply comes back as handler
 * message 1, which always ends the screen.
 */
package cn.teltaren.coolschool;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码。int extra "targetUid" 为直播课的lecture id;从摄像头预览帧中识别二维码,
 * 将二维码内容和targetUid提交到服务器(user/scan),显示服务器返回的信息后关闭。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "MipcaActivityCapture";

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	private int targetUid;
	private Camera camera;
	/**
	 * Follows the SurfaceHolder callbacks; the preview can only be attached while it is true.
	 */
	private boolean hasSurface = false;
	private SurfaceHolder surfaceHolder;
	/**
	 * Size of the frames delivered to onPreviewFrame, read in openCamera after the parameters are
	 * set.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Set once a code has been read, so later frames are ignored.
	 */
	private boolean decoded = false;
	private ProgressDialog progressDialog;

	/**
	 * Message 1 carries the scan reply. The user sees the server message (validate toasts it when
	 * the code is not 0, ApiProxy toasts a network failure) and the screen closes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ProtocolData<Object> result = (ProtocolData<Object>) msg.obj;
				if (ProtocolData.validate(result)) {
					Toast.makeText(MipcaActivityCapture.this,
							TextUtils.isEmpty(result.getMessage()) ? "扫描成功" : result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				// Runs for every reply, failed or not, so each submitted scan ends the screen.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_capture));
		targetUid = getIntent().getIntExtra("targetUid", 0);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// On API 23 and later the permission is asked for at run time; until it is granted,
		// openCamera returns without opening anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty result array, which Android sends when the request is interrupted, counts
			// as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Toast.makeText(this, "没有摄像头权限,无法扫描", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Released before pausing so other apps can use the camera; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	/**
	 * Nothing to do here: the frame size comes from the camera parameters, not from the surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	/**
	 * Opens the back camera and starts the preview once both the surface and the permission are
	 * there. Each preview frame is asked for one at a time (setOneShotPreviewCallback).
	 */
	private void openCamera() {
		// Several callbacks may each call this, so it returns when a camera is already open, when
		// there is no surface yet, or once a code has been read.
		if (camera != null || !hasSurface || decoded) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when listed as supported, because setParameters throws
			// on values the camera rejects.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Read after setParameters, so the size matches the frames that will actually arrive.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// 竖屏显示
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			// Only one frame is delivered; onPreviewFrame decodes it before asking for the next.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			Log.e(TAG, "preview", e);
			closeCamera();
		} catch (RuntimeException e) {
			// Covers a failed open, a missing camera thrown above and rejected parameters; the
			// user is told and the screen stays open.
			Log.e(TAG, "open camera", e);
			closeCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any callback first, so no frame is delivered for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * A preview frame (NV21) from the camera, of the preview size read in openCamera.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// this.camera is the field, null after closeCamera; checked so a frame arriving late does
		// not ask for more.
		if (!decodeFrame(data, previewWidth, previewHeight) && this.camera != null) {
			// Nothing found: ask for the next frame.
			this.camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one frame; when it holds a QR code, sends the code and returns true.
	 */
	private boolean decodeFrame(byte[] data, int width, int height) {
		if (decoded) {
			return true;
		}
		String code = decode(data, width, height);
		if (code == null) {
			return false;
		}
		decoded = true;
		closeCamera();
		sendCode(code);
		return true;
	}

	/**
	 * Reads a QR code from the luminance (Y) plane of a YUV preview frame; null when none is found.
	 */
	private static String decode(byte[] data, int width, int height) {
		// Refuses frames too short to hold a width × height luminance plane; for example a 640 ×
		// 480 frame needs at least 307200 bytes.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes zxing search each frame more thoroughly at the cost of time; the
		// character set tells it how to read byte-mode content.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// The crop is the whole frame, offset 0,0 at full width and height, with no mirroring;
		// NV21 stores the Y plane first, so only its first width × height bytes are used.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			// ReaderException covers not-found, checksum and format failures, all treated as no
			// code in this frame.
			return null;
		}
	}

	/**
	 * 提交扫描结果
	 */
	private void sendCode(final String code) {
		// Shown before the worker starts; the handler dismisses it when the reply arrives.
		progressDialog = ProgressDialog.show(this, null, "提交中...");
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				ProtocolData<Object> result = ApiProxy.getProxy(AuthApi.class).scan(targetUid, code);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		});
	}

	public void onBack(View view) {
		finish();
	}

}
