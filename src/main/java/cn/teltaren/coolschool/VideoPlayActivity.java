/*
 * Plays one video full screen: onCreate reads the src extra, leaves at once if it is empty, and
 * otherwise hands the URI to a VideoView with a MediaController. Playback starts in onPrepared,
 * which also hides the loading spinner, and any playback error shows a toast and closes the
 * screen. onPause pauses and onDestroy stops playback.
 */
package cn.teltaren.coolschool;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

/**
 * 全屏播放视频。String extra "src" 为视频地址,为空时提示并关闭。
 */
public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private VideoView videoView;
	private ProgressBar loadingView;
	private String src;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and flags are set before super.onCreate and setContentView, because
		// requestWindowFeature must be called before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		src = getIntent().getStringExtra("src");
		// The callers in MicroLessonDetailActivity and MicroVideoDetailAdapter pass src unchecked.
		if (TextUtils.isEmpty(src)) {
			Toast.makeText(this, "该视频暂时不支持点播！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The layout is only inflated after the src check, which is why onPause and onDestroy test
		// videoView for null.
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_video_play));
		videoView = (VideoView) findViewById(R.id.video_view);
		loadingView = (ProgressBar) findViewById(R.id.loading);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setVideoURI(Uri.parse(src));
		videoView.requestFocus();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
		// The spinner stays until the player is prepared; start waits until here instead of
		// following setVideoURI directly.
		videoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "视频播放失败", Toast.LENGTH_SHORT).show();
		finish();
		// Returning true marks the error as handled, so VideoView does not show its own error
		// dialog on top of the toast.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

}
