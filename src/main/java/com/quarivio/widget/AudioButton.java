/*
 * A RelativeLayout that plays one Audio item and shows its state with a spinner, a play or pause
 * icon and a cycling sound-wave icon. A click reads the bound audio's state and toggles it.
 * PlayEngine drives an AudioPlayer, and the player's callbacks write the new state into the audio
 * last played and forward it to PlayAnimationHandler. That handler updates the views on the thread
 * that built the button. While playing, a PlayTask on TaskExecutor posts a tick every 200 ms to
 * advance the wave frame, and refresh() rebuilds the whole look from the bound audio.
 */
package com.quarivio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Audio;
import cn.teltaren.coolschool.task.TaskExecutor;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * 播放音频按钮
 * 
 * Refs:
 * 
 * 		{@link cn.teltaren.coolschool.task.TaskExecutor}
 * 
 * 		{@link com.quarivio.widget.AudioButtonClickListener}
 * 
 * 		{@link cn.teltaren.coolschool.model.Audio}
 * 
 */
@SuppressLint("HandlerLeak")
public class AudioButton extends RelativeLayout implements Serializable {

	private static final String TAG = AudioButton.class.getSimpleName();

	// 播放音频
	private Audio playAudio;
	// 当前音频
	private Audio curAudio;
	private ImageView imgSound, imgPlay;
	private TextView txtSecond;
	// 等待指示
	private ProgressBar progressBarPlay;

	private int playImgRes = R.drawable.public_icon_audio_play;
	private int pauseImgRes = R.drawable.public_icon_audio_pause;

	public AudioButton(Context context) {
		this(context, null);
	}

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.widget_audio_button, this, true);
		imgSound = (ImageView) this.findViewById(R.id.sound_img);
		imgPlay = (ImageView) this.findViewById(R.id.play_img);
		txtSecond = (TextView) this.findViewById(R.id.seconds_txt);
		progressBarPlay = (ProgressBar) this.findViewById(R.id.play_progress);

		setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				defaultClick(v);
			}
		});

	}

	/**
	 * State codes 0 (preparing) and 1 (playing) call stop(), 2 (stopped) calls play(), and any
	 * other value does nothing. AudioButtonClickListener calls this directly after stopping other
	 * buttons.
	 */
	public void defaultClick(View v) {

		// 设置按钮事件
		Log.d(TAG, "state :" + curAudio.getState());

		switch (curAudio.getState()) {
		// 准备中或播放中
		case 0:
		case 1:
			stop();
			break;
		// 已停止
		case 2:
			play();
			break;

		default:
			break;
		}
	}

	// 播放音频
	public void play() {
		// 记录当前播放对象
		playAudio = curAudio;

		// The audio was recorded as playAudio just above, so player callbacks keep updating this
		// audio even if setAudio later binds another one to the button.
		imgPlay.setImageResource(pauseImgRes);

		// 播放源文件
		playEngine.playSource();

	}

	// 停止音频播放
	public void stop() {
		// Posts the stopped look through stopPlayback itself rather than waiting for the player's
		// onStop callback.
		imgPlay.setImageResource(playImgRes);

		playEngine.stopPlayback();

	}

	// 设置秒数显示
	public void setSecond(int second) {
		// Example: 12 is shown as 12 followed by a double-quote mark.
		txtSecond.setText(new StringBuilder(String.valueOf(second)).append(
				"\"").toString());
	}

	public synchronized void setAudio(Audio audio) {
		this.curAudio = audio;

		// 刷新视图
		refresh();
	}

	/**
	 * 获取按钮当前的音频对象
	 * 
	 * @return
	 */
	public Audio getAudio() {
		return this.curAudio;
	}

	/**
	 * 刷新按钮视图状态
	 */
	public void refresh() {
		if (this.curAudio == null) {
			setSecond(0);
			playAnimationHandler.stop();
			return;
		}

		curAudio.setPlayAnimationHandler(playAnimationHandler);

		setSecond(this.curAudio.getSeconds());
		// Same codes as the handler: 0 shows the spinner, 1 starts the ticking animation, 2 resets
		// to the stopped look.
		switch (this.curAudio.getState()) {
		case 0:
			playAnimationHandler.prePlay();
			break;
		case 1:
			playAnimationHandler.play();
			break;
		case 2:
			playAnimationHandler.stop();
			break;

		default:
			break;
		}
	}

	/**
	 * While isRunning is set it posts message 1 every 200 ms. Once the flag is cleared it leaves
	 * the loop after the current sleep and posts a final message 2. An interrupt is only logged,
	 * and the loop goes on.
	 */
	private final class PlayTask implements Runnable, Serializable {

		private static final long serialVersionUID = -3565333939634146234L;
		boolean isRunning = false;

		public void run() {

			while (isRunning) {
				playAnimationHandler.sendEmptyMessage(1);

				try {
					Thread.sleep(PlayAnimationHandler.PLAY_INTERVAL_MILLISECOND);
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			playAnimationHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Maps each player callback onto a state code for playAudio plus the matching animation call.
	 * A callback that arrives while no audio has been played does nothing.
	 */
	final class PlayEngine {

		// 提供播放源资源
		private AudioPlayer audioPlayer = new AudioPlayer(
				AudioButton.this.getContext(), new AudioPlayer.PlayerListener() {

					@Override
					public void onStop() {
						if (playAudio != null) {
							playAudio.setState(2);
							playAnimationHandler.stop();
						}
					}

					@Override
					public void onStart() {
						if (playAudio != null) {
							playAudio.setState(1);
							playAnimationHandler.play();
						}
					}

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playAudio != null) {
							playAudio.setState(2);
							playAnimationHandler.stop();
						}
					}

					// Prepared maps to state 0 and the spinner; only onStart moves the audio to 1.
					@Override
					public void onPrepared(MediaPlayer mp) {

						if (playAudio != null) {
							playAudio.setState(0);
							playAnimationHandler.prePlay();
						}
					}

					@Override
					public boolean onError(MediaPlayer mp, Exception e) {

						if (playAudio != null) {
							playAudio.setState(2);
							playAnimationHandler.stop();
						}

						return false;
					}
				});

		/**
		 * Plays only when an audio is recorded and its source has non-whitespace text. Otherwise
		 * the pause icon set by play() stays and no state changes.
		 */
		void playSource() {
			if (playAudio != null && StringUtils.hasText(playAudio.getSrc())) {

				audioPlayer.play(playAudio.getSrc());

			}
		}

		void stopPlayback() {
			audioPlayer.stop();
			playAnimationHandler.stop();
		}
	}

	/**
	 * 播放动画处理: 0 准备, 1 播放, 2 停止
	 * 
	 */
	public final class PlayAnimationHandler extends Handler implements
			Serializable {

		private static final long serialVersionUID = 8004210129153545185L;
		final static long PLAY_INTERVAL_MILLISECOND = 200;
		private PlayTask task = new PlayTask();

		/**
		 * Message 0 comes from prePlay, 1 from PlayTask ticks, and 2 from stop or the task's exit.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				preState();
				break;

			case 1:
				playingState();
				break;

			case 2:
				stopState();
				break;

			default:
				break;
			}
		}

		final void playingState() {
			progressBarPlay.setVisibility(View.GONE);
			imgPlay.setVisibility(View.VISIBLE);

			imgPlay.setImageResource(pauseImgRes);

			imgSound.setImageResource(soundRes.nextSoundRes());
		}

		final void preState() {
			progressBarPlay.setVisibility(View.VISIBLE);
			imgPlay.setVisibility(View.GONE);
		}

		final void stopState() {
			progressBarPlay.setVisibility(View.GONE);
			imgPlay.setVisibility(View.VISIBLE);

			imgSound.setImageResource(soundRes.resetToFirst());

			imgPlay.setImageResource(playImgRes);
		}

		/**
		 * Submits a task only when none is flagged running, so repeated play calls share one
		 * ticker.
		 */
		public void play() {
			if (!task.isRunning) {
				task.isRunning = true;
				TaskExecutor.submit(task);
			}

		}

		public void prePlay() {
			task.isRunning = false;
			sendEmptyMessage(0);
		}

		public void stop() {
			task.isRunning = false;
			sendEmptyMessage(2);
		}
	}

	/**
	 * 声音资源
	 * 
	 */
	private final class SoundResources {
		int index = 0;
		int[] resources;

		SoundResources(int[] resources) {
			this.resources = resources;
		}

		/**
		 * Advances before reading and wraps at the array length. From index 0 with three frames,
		 * calls return frames 1, 2, 0, 1 and so on.
		 */
		int nextSoundRes() {
			index++;

			index = index % resources.length;
			return resources[index];
		}

		int getSoundRes(int n) {
			return resources[n];
		}

		int resetToFirst() {
			index = 0;
			return resources[index];
		}
	}

	private SoundResources soundRes = new SoundResources(new int[] {
			R.drawable.public_icon_audio_sound_00,
			R.drawable.public_icon_audio_sound_02,
			R.drawable.public_icon_audio_sound_01 });

	/**
	 * Instance initializers run before the constructor body, so these exist before init() and
	 * refresh() can need them.
	 */
	private PlayAnimationHandler playAnimationHandler = new PlayAnimationHandler();
	private PlayEngine playEngine = new PlayEngine();

	public Audio getCurAudio() {
		return curAudio;
	}

	public Audio getPlayAudio() {
		return playAudio;
	}
}
