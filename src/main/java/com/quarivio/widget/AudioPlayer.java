/*
 * Plays audio named by a URL, using a copy in the app's audio cache directory when one exists and
 * otherwise downloading it there with HttpUtils and then playing it. One MediaPlayer is reused for
 * every play: play(File) resets it, loads the file by descriptor, prepares it on the calling
 * thread and starts it. A PlayerListener hears each stage: onPrepared when a download begins,
 * onStart once playback starts, onStop, onCompletion and onError. stop() halts playback and
 * cancels the running download, whose stopped callback deletes the partial file.
 */
package com.quarivio.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.widget.Toast;

import com.quarivio.util.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer {
	private static final String TAG = AudioPlayer.class.getSimpleName();
	private MediaPlayer player = new MediaPlayer();
	private HttpUtils httpUtils = new HttpUtils();
	private HttpHandler<File> downloadHandler;
	private PlayerListener listener;
	private Context context;

	public AudioPlayer(Context context, PlayerListener listener) {
		this.context = context;
		this.listener = listener;

		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The what and extra codes are joined into the message, so what=1 and extra=-1004
				// give "1,-1004"; the listener's boolean goes back to MediaPlayer, where false
				// means the error counts as unhandled and onCompletion follows.
				return AudioPlayer.this.listener.onError(mp, new Exception(what + "," + extra));
			}
		});

		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				AudioPlayer.this.listener.onCompletion(mp);
				// Played to the end: the reset frees what the player holds for this file, as stop does.
				mp.reset();
			}
		});

		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
	}

	public void play(final String audioUrl) {
		// stop() also cancels a download that is still running.
		if (player.isPlaying()) {
			stop();
		}

		String fileName = FileUtils.getFileName(audioUrl);
		File targetFile = new File(FileUtils.getAudioCachePath(context), fileName);

		if (targetFile != null && targetFile.exists()) {
			play(targetFile);
		} else {
			downloadAndPlay(audioUrl);
		}
	}

	/**
	 * A null or missing file does nothing, not even a listener callback.
	 */
	public void play(final File audioFile) {
		if (audioFile != null && audioFile.exists()) {
			try {
				// Puts the reused player back to idle so setDataSource is accepted after an
				// earlier play.
				player.reset();
				FileInputStream inputStream = new FileInputStream(audioFile);
				try {
					player.setDataSource(inputStream.getFD());
				} finally {
					// The stream can be closed once setDataSource returns.
					inputStream.close();
				}
				// prepare is synchronous, so the calling thread waits until the file is ready.
				player.prepare();
				player.start();
				listener.onStart();
			} catch (Exception e) {
				e.printStackTrace();
				// Deleting the file that failed makes the next play(String) download it again.
				audioFile.delete();
				listener.onError(player, e);
			}
		}
	}

	public void downloadAndPlay(final String audioUrl) {
		String fileName = FileUtils.getFileName(audioUrl);
		final File targetFile = new File(FileUtils.getAudioCachePath(context), fileName);
		RequestCallBack<File> callback = new RequestCallBack<File>() {

			@Override
			public void onStart() {
				Log.d(TAG, "download onStart");
				super.onStart();
				// Signals the start of the download, not a prepared MediaPlayer.
				listener.onPrepared(player);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d(TAG, "download onSuccess");
				// Passes the saved path back through play(String), which looks for it in the cache
				// again.
				play(targetFile.getAbsolutePath());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.d(TAG, "downloading: " + current + "/" + total);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "download onFailure");
				if (416 == error.getExceptionCode()) { // HTTP 416: requested range not satisfiable
					// A 416 answer is taken as playable, so the file at the target path is played,
					// not deleted.
					play(targetFile.getAbsolutePath());
				} else {
					targetFile.delete();
					listener.onError(player, error);
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onStopped() {
				Log.d(TAG, "download onStopped");
				// A cancelled download leaves a partial file, which play(String) would otherwise treat
				// as cached.
				targetFile.delete();
				super.onStopped();
			}
		};

		// Only the latest handler is kept; stop() uses it to cancel.
		downloadHandler = httpUtils.download(audioUrl, targetFile.getAbsolutePath(), callback);
	}

	public void stop() {
		player.stop();
		player.reset();
		listener.onStop();

		if (downloadHandler != null && !downloadHandler.isStopped()) {
			downloadHandler.stop();
		}
	}

	/**
	 * Callbacks AudioPlayer makes during playback and downloading.
	 */
	public interface PlayerListener {
		void onStart();

		void onStop();

		void onPrepared(MediaPlayer player);

		void onCompletion(MediaPlayer mp);

		boolean onError(MediaPlayer mp, Exception error);
	}

	/**
	 * 空实现，按需覆盖
	 */
	public static abstract class PlayerListenerImpl implements PlayerListener {
		public void onStart() {
		}

		public void onStop() {
		}

		public void onPrepared(MediaPlayer player) {
		}

		public void onCompletion(MediaPlayer mp) {
		}

		public boolean onError(MediaPlayer mp, Exception error) {
			// False tells MediaPlayer the error was not handled.
			return false;
		}
	}
}
