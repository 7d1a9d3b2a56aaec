/*
 * Records microphone audio into a temp file in the audio cache folder, checks its length when
 * recording ends, and plays saved recordings back. A recording is one recordAudioBegin call
 * followed by one recordAudioEnd call, and the two are linked by the shared state and idle fields.
 * recordAudioBegin prepares the recorder, notifies the listener and then starts, unless
 * recordAudioEnd has already set eStop. recordAudioEnd stops and releases the recorder, then
 * measures the file with a MediaPlayer and reports a stop, a too-short result or an error. The
 * playback methods are static, resolve bare names against the audio cache folder and release their
 * player when it completes.
 */
package com.quarivio.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 音频录音,播放
 * 
 */
public class AudioRecorder {

	/**
	 * Passed to setAudioEncodingBitRate, which takes bits per second.
	 */
	private static final int ENCODING_BIT_RATE = 10240;
	private MediaRecorder recorder;
	private Context context;
	/**
	 * Set to ePrepare just before prepare, eStart just before start, and eStop by recordAudioEnd.
	 */
	private RecordState state = RecordState.eStop;
	private StatusListener listener;
	/**
	 * Whole seconds of the last recording, set by recordAudioEnd only when a listener is present.
	 */
	private int duration;
	private File recordFile;
	/**
	 * False only between a successful recorder.start and the next recordAudioEnd; recordAudioEnd
	 * does its stop work only while this is false.
	 */
	private boolean idle = true;
	private static final String AUDIO_FILE_SUFFIX = ".mp3";
	private static final String TEMP_FILE_PREFIX = "xxtTemp_";
	private MediaPlayer player;
	private String audioOnPlay = null;

	public File getRecordFile() {
		return recordFile;
	}

	public int getDuration() {
		return duration;
	}

	public String getAudioOnPlay() {
		return audioOnPlay;
	}

	public static interface StatusListener {
		void onRecordPrepare();

		void onRecordStart(MediaRecorder recorder);

		void onRecordStop(String fileName, int duration);

		void onRecordError();

		void onRecordTooShort();

		void onPlayStart();

		void onPlayCompletion();
	}

	public static enum RecordState {
		ePrepare, eStart, eStop
	}

	public AudioRecorder(Context context, StatusListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 开始录音
	 */
	public void recordAudioBegin() {
		// A new recording is refused only while one is running, for example idle false with state
		// eStart after start has returned.
		if (!idle && state != RecordState.eStop) {
			if (listener != null)
				listener.onRecordError();
			return;
		}
		try {
			// createTempFile inserts a unique part between the prefix and the suffix;
			// getAudioCacheFile creates the folder if it does not exist.
			recordFile = File.createTempFile(TEMP_FILE_PREFIX,
					AUDIO_FILE_SUFFIX, FileUtils.getAudioCacheFile(context));
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setAudioEncodingBitRate(ENCODING_BIT_RATE);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			// Set before prepare so that a recordAudioEnd call made from onRecordPrepare can turn
			// it into eStop.
			state = RecordState.ePrepare;
			recorder.prepare();
			if (listener != null) {
				listener.onRecordPrepare();
			}
			// If recordAudioEnd ran during onRecordPrepare, the state is now eStop, so start is
			// skipped, the recorder released, its file deleted and onRecordTooShort reported
			// instead of onRecordStart.
			if (state == RecordState.ePrepare) {
				state = RecordState.eStart;
				recorder.start();
				idle = false;
			} else {
				recorder.release();
				recorder = null;
				recordFile.delete();
			}
			if (listener != null) {
				if (state == RecordState.eStart) {
					if (recorder != null) {
						listener.onRecordStart(recorder);
					}
				} else {
					listener.onRecordTooShort();
				}
			}
		} catch (IOException e1) {
			// Only IOException is handled here; a runtime exception from the recorder setup leaves
			// this method uncaught.
			e1.printStackTrace();
			// A recorder that failed to prepare is released and its file deleted.
			if (recorder != null) {
				recorder.release();
				recorder = null;
				recordFile.delete();
			}
			if (listener != null)
				listener.onRecordError();
		}
	}

	/** 终止录音 */
	public void recordAudioEnd() {
		// Set even when nothing has started yet, which is what lets a begin still inside
		// onRecordPrepare skip starting.
		state = RecordState.eStop;
		// With no started recording, nothing more happens and no callback fires.
		if (!idle && recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
				// it is logged so the release below still runs.
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			idle = true;
			// With no listener, the file is kept and its duration is not measured.
			if (listener != null) {
				if (recordFile == null) {
					listener.onRecordError();
				} else {
					// A throwaway player used only to read the file's length; it is released on
					// every path below.
					MediaPlayer player = new MediaPlayer();
					try {
						player.setDataSource(context,
								Uri.fromFile(recordFile));
						player.prepare();
						// getDuration is in milliseconds and integer division truncates, so 2900
						// ms gives 2 and is reported too short, while 3000 ms gives 3 and is
						// reported as a stop.
						duration = player.getDuration() / 1000;
						if (duration < 3) {
							if (recordFile.exists())
								recordFile.delete();
							listener.onRecordTooShort();
						} else {
							// Only the bare name is passed on; playAudio(String) resolves it
							// against the audio cache folder again.
							listener.onRecordStop(recordFile.getName(),
									duration);
						}
						player.release();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						player.release();
						listener.onRecordError();
						if (recordFile.exists())
							recordFile.delete();
					} catch (SecurityException e) {
						e.printStackTrace();
						player.release();
						listener.onRecordError();
						if (recordFile.exists())
							recordFile.delete();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						player.release();
						listener.onRecordError();
						if (recordFile.exists())
							recordFile.delete();
					} catch (IOException e) {
						e.printStackTrace();
						player.release();
						listener.onRecordError();
						if (recordFile.exists())
							recordFile.delete();
					}
				}
			}
		}
	}

	/**
	 * 播放录音文件，可设置状态监听
	 * 
	 * @param context
	 * @param audio
	 * @param listener
	 */
	public static final void playAudio(Context context, File audio,
			final StatusListener listener) {
		// A null or missing file, or one the player cannot prepare, does nothing and fires no
		// callbacks.
		if (audio != null && audio.exists()) {
			// Each call creates its own player and keeps no reference to it, so the completion
			// callback below is the only place it is released.
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(context, Uri.fromFile(audio));
				player.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				player.release();
				return;
			} catch (SecurityException e) {
				e.printStackTrace();
				player.release();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				player.release();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				player.release();
				return;
			}
			// Playback starts and onPlayStart fires before the completion listener is attached.
			player.start();
			if (listener != null)
				listener.onPlayStart();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (listener != null)
						listener.onPlayCompletion();
					mp.stop();
					mp.release();
				}
			});
		}
	}

	/**
	 * 播放指定录音文件
	 * 
	 * @param audio
	 *            录音文件名
	 */
	public final void playAudio(String audio) {
		// No listener is passed, so no play callbacks fire for this call.
		playAudio(context, new File(FileUtils.getAudioCachePath(context), audio), null);
	}

	/**
	 * 播放指定录音文件,可设置状态监听
	 * 
	 * @param context
	 * @param audio
	 *            录音文件名
	 * @param listener
	 */
	public static void playAudio(Context context, String audio,
			StatusListener listener) {
		playAudio(context, new File(FileUtils.getAudioCachePath(context), audio), listener);
	}

	/**
	 * 
	 * 删除 Local录音文件
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void deleteAudio(Context context, String fileName) {
		// A null or empty name is ignored.
		if (null != fileName && !fileName.equals("")) {
			File file = new File(FileUtils.getAudioCachePath(context),
					fileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
