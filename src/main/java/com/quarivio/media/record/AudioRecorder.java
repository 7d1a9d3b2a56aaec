/*
 * Records microphone PCM with AudioRecord into a temporary WAV file in the audio cache directory.
 * startRecording checks the parameters, creates the file and starts the microphone on the caller's
 * thread. It then hands the open AudioRecord to a worker thread that runs record. stopRecording
 * only clears the volatile recording flag, and that ends the worker's loop. The worker writes a
 * zeroed header, appends PCM chunks and reports peak amplitude as it goes, then seeks back to fill
 * in the real header. Every listener call is posted through mainHandler, so the main thread
 * receives them in posting order.
 */
package com.quarivio.media.record;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.quarivio.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用 AudioRecord 录音，写成 WAV 文件（44 字节文件头 + PCM 数据），放在音频缓存目录
 * （FileUtils.getAudioCacheFile），MediaPlayer 可直接播放，也可直接上传。
 * <p>
 * startRecording() 开始、stopRecording() 结束；数据在后台线程读取和写入，
 * RecordListener 的回调全部在主线程调用：onRecordPrepare → onRecordStart(file) →
 * 若干次 onRecording → onRecordStop(file, 毫秒) / onRecordTooShort() / onRecordError(e)。
 */
public class AudioRecorder {

	/**
	 * 短于此时长（毫秒）的录音作废，回调 onRecordTooShort
	 */
	public static final long MIN_DURATION = 1000;

	/**
	 * onRecording 回调间隔（毫秒）
	 */
	private static final long PROGRESS_INTERVAL = 200;

	/**
	 * record writes this many zero bytes first and writeWavHeader overwrites them once the data
	 * length is known.
	 */
	private static final int WAV_HEADER_SIZE = 44;

	private static final String FILE_PREFIX = "record_";

	private static final String FILE_SUFFIX = ".wav";

	private final int sampleRate;

	private final int channelConfig;

	private final RecordFormats format;

	private final Context context;

	private final RecordListener listener;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set on the starting thread, cleared by stopRecording from any thread and by the worker's
	 * finally block, and read on every loop pass, so it must be volatile.
	 */
	private volatile boolean recording = false;

	private Thread worker;

	/**
	 * @param sampleRate
	 *            采样率（Hz），见 RecordConfig.getSampleRate()
	 * @param channelConfig
	 *            AudioFormat.CHANNEL_IN_*
	 * @param format
	 *            采样格式
	 */
	public AudioRecorder(int sampleRate, int channelConfig, RecordFormats format, Context context,
			RecordListener listener) {
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.format = format;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 开始录音；正在录音时忽略
	 */
	public synchronized void startRecording() {
		// A worker that is still alive also covers the gap after stopRecording while the file is
		// being finished, so a call here returns with no callback at all.
		if (worker != null && worker.isAlive()) {
			return;
		}
		// Posted before any check, so a listener can get onRecordPrepare followed directly by
		// onRecordError.
		postPrepare();

		if (sampleRate <= 0 || format == null) {
			postError(new IllegalStateException("没有可用的录音参数"));
			return;
		}
		// The channel mask has one bit per channel; max(1, …) keeps a mask with no bits at one
		// channel. Example: mono 16-bit at 8000 Hz gives frameSize 2 and byteRate 16000.
		int channels = Math.max(1, Integer.bitCount(channelConfig));
		final int frameSize = channels * format.getBytesPerSample();
		final int byteRate = sampleRate * frameSize;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format.getEncoding());
		// A non-positive result is an error code, not a size.
		if (minBufferSize <= 0) {
			postError(new IllegalStateException("不支持的录音参数: " + sampleRate + "Hz"));
			return;
		}

		final File file;
		try {
			file = File.createTempFile(FILE_PREFIX, FILE_SUFFIX, FileUtils.getAudioCacheFile(context));
		} catch (IOException e) {
			postError(e);
			return;
		}

		final AudioRecord audioRecord;
		try {
			// 内部缓冲至少 1 秒，后台线程偶尔慢一点也不丢数据
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
					format.getEncoding(), Math.max(minBufferSize, byteRate));
		} catch (IllegalArgumentException e) {
			// Each failure path undoes what was already created: the file here, and the
			// AudioRecord as well as the file below.
			file.delete();
			postError(e);
			return;
		}
		try {
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("无法打开麦克风");
			}
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("麦克风被占用");
			}
		} catch (IllegalStateException e) {
			audioRecord.release();
			file.delete();
			postError(e);
			return;
		}

		// Taken after the microphone is running; record uses it for progress callbacks and for
		// pacing.
		final long startTime = System.currentTimeMillis();
		recording = true;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onRecordStart(file);
			}
		});

		// 每次读 50 毫秒的数据，按整帧对齐
		final int chunkSize = Math.max(frameSize, byteRate / 20 / frameSize * frameSize);
		worker = new Thread(new Runnable() {
			public void run() {
				record(audioRecord, file, startTime, byteRate, frameSize, chunkSize);
			}
		}, "AudioRecorder");
		worker.start();
	}

	/**
	 * 结束录音；结果由后台线程写完文件后回调
	 */
	public void stopRecording() {
		recording = false;
	}

	/**
	 * Runs on the worker thread and owns audioRecord and the file until it returns. It ends with
	 * exactly one posted outcome: error, too short, or stop.
	 */
	private void record(AudioRecord audioRecord, final File file, final long startTime, int byteRate,
			int frameSize, int chunkSize) {
		Exception error = null;
		long dataBytes = 0;
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			// Truncates the file, so the header placeholder starts at offset 0.
			out.setLength(0);
			out.write(new byte[WAV_HEADER_SIZE]);

			byte[] buffer = new byte[chunkSize];
			int maxAmp = 0;
			long lastReport = startTime;
			while (recording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				// A negative read is an AudioRecord error code, and it aborts through the catch
				// below.
				if (read < 0) {
					throw new IOException("AudioRecord.read: " + read);
				}
				long now = System.currentTimeMillis();
				if (read > 0) {
					out.write(buffer, 0, read);
					dataBytes += read;
					maxAmp = Math.max(maxAmp, amplitude(buffer, read));
				}
				// maxAmp collects the peak since the last report and is reset afterwards, so each
				// onRecording covers one interval of roughly 200 ms.
				if (now - lastReport >= PROGRESS_INTERVAL) {
					postRecording(maxAmp, startTime, now);
					maxAmp = 0;
					lastReport = now;
				}
				// 真机上 read 会阻塞到采到数据为止，数据不会超前于时钟；对立即返回的数据源
				// （模拟器、测试替身）按实际时间节流，读到 0 字节时也稍等
				long ahead = dataBytes * 1000 / byteRate - (now - startTime);
				if (ahead > 0 || read == 0) {
					Thread.sleep(Math.max(ahead, 10));
				}
			}
			// Reached only when the loop ends normally; on an exception the header stays zeroed
			// and the file is deleted below.
			writeWavHeader(out, dataBytes, byteRate, frameSize);
		} catch (Exception e) {
			error = e;
		} finally {
			// Cleared here as well, so the flag cannot stay true after an exception.
			recording = false;
			try {
				// Caught so that release and close still run.
				audioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			audioRecord.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A close failure is reported only when nothing failed earlier.
					if (error == null)
						error = e;
				}
			}
		}

		if (error != null) {
			file.delete();
			postError(error);
			return;
		}
		// Duration comes from the byte count, not the clock. Example: 24000 bytes at byteRate
		// 16000 gives 1500 ms, which is at least MIN_DURATION, so onRecordStop is posted.
		final long duration = dataBytes * 1000 / byteRate;
		if (duration < MIN_DURATION) {
			file.delete();
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onRecordTooShort();
				}
			});
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onRecordStop(file, duration);
				}
			});
		}
	}

	/**
	 * 一段数据中的最大音量，换算为 0～100
	 */
	private int amplitude(byte[] data, int length) {
		int max = 0;
		if (format == RecordFormats.PCM_16BIT) {
			// 16 位小端有符号
			for (int i = 0; i + 1 < length; i += 2) {
				// The short cast keeps the sign of the high byte; & 0xff stops the low byte from
				// sign-extending.
				int sample = Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xff)));
				if (sample > max)
					max = sample;
			}
			return Math.min(100, max * 100 / 32768);
		}
		// 8 位无符号，128 为静音
		for (int i = 0; i < length; i++) {
			int sample = Math.abs((data[i] & 0xff) - 128);
			if (sample > max)
				max = sample;
		}
		return Math.min(100, max * 100 / 128);
	}

	/**
	 * RandomAccessFile writes big-endian, so each number is byte-reversed to the little-endian
	 * order WAV uses. The RIFF size is 36 + dataBytes, which is the file length minus 8.
	 */
	private void writeWavHeader(RandomAccessFile out, long dataBytes, int byteRate, int frameSize)
			throws IOException {
		// Recovers the channel count, e.g. frameSize 4 with 2-byte samples gives 2.
		int channels = frameSize / format.getBytesPerSample();
		out.seek(0);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		out.writeInt(Integer.reverseBytes(16)); // fmt 块长度
		out.writeShort(Short.reverseBytes((short) 1)); // PCM
		out.writeShort(Short.reverseBytes((short) channels));
		out.writeInt(Integer.reverseBytes(sampleRate));
		out.writeInt(Integer.reverseBytes(byteRate));
		out.writeShort(Short.reverseBytes((short) frameSize));
		out.writeShort(Short.reverseBytes((short) format.getBitsPerSample()));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes((int) dataBytes));
	}

	private void postPrepare() {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onRecordPrepare();
			}
		});
	}

	private void postRecording(final int maxAmp, final long startTime, final long now) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onRecording(maxAmp, startTime, now);
			}
		});
	}

	private void postError(final Exception e) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onRecordError(e);
			}
		});
	}
}
