/*
 * Probes the microphone for a usable sample rate, channel mask and PCM encoding. It tries
 * combinations in nested order (rate, then channel, then encoding) and keeps the first one whose
 * AudioRecord initializes. The result goes into static volatile fields that the static getters
 * read. The AudioRecord created while probing stays on the instance for the caller to release.
 */
package com.quarivio.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 探测本机麦克风可用的录音参数（采样率、声道、采样格式）。
 * <p>
 * 首次 getInstance() 时探测：低采样率优先（文件小，语音够用），单声道优先，16 位优先。
 * 探测成功后静态 getter 返回所选参数；失败时 getSampleRate() 仍为 0，下次 getInstance() 重新探测
 * （例如用户刚授予了录音权限）。
 */
public final class RecordConfig {

	private static final int[] SAMPLE_RATES = { 8000, 11025, 16000, 22050, 44100 };

	private static final int[] CHANNELS = { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO };

	private static final int[] ENCODINGS = { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT };

	private static RecordConfig instance;

	private static volatile int sampleRate = 0;

	private static volatile int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;

	private static volatile int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 探测时创建的 AudioRecord，由调用者 release()
	 */
	private AudioRecord audioRecord;

	private RecordConfig() {
		probe();
	}

	/**
	 * 不会返回 null
	 */
	public static synchronized RecordConfig getInstance() {
		// A failed probe leaves sampleRate at 0, so every call builds a new instance and probes
		// again, each time creating another AudioRecord.
		if (instance == null || sampleRate == 0) {
			instance = new RecordConfig();
		}
		return instance;
	}

	/**
	 * 探测得到的采样率（Hz），未探测或探测失败时为 0
	 */
	public static int getSampleRate() {
		return sampleRate;
	}

	/**
	 * AudioFormat.CHANNEL_IN_*
	 */
	public static int getChannelConfiguration() {
		return channelConfiguration;
	}

	/**
	 * AudioFormat.ENCODING_PCM_*
	 */
	public static int getAudioFormat() {
		return audioFormat;
	}

	/**
	 * 探测时创建的 AudioRecord（探测失败时是一个未初始化的实例），不为 null；用完须 release()
	 */
	public AudioRecord getAudioRecord() {
		return audioRecord;
	}

	private void probe() {
		for (int rate : SAMPLE_RATES) {
			for (int channel : CHANNELS) {
				for (int encoding : ENCODINGS) {
					// A non-positive size marks the combination as unsupported, so no AudioRecord
					// is constructed for it.
					int bufferSize = AudioRecord.getMinBufferSize(rate, channel, encoding);
					if (bufferSize <= 0) {
						continue;
					}
					AudioRecord record;
					try {
						record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channel, encoding, bufferSize);
					} catch (RuntimeException e) {
						continue;
					}
					if (record.getState() == AudioRecord.STATE_INITIALIZED) {
						audioRecord = record;
						channelConfiguration = channel;
						audioFormat = encoding;
						sampleRate = rate;
						return;
					}
					// A record that fails to initialize is released before the next combination is
					// tried.
					record.release();
				}
			}
		}

		// 没有可用参数（没有麦克风或没有录音权限）：给出一个未初始化的实例，调用者照样可以 release()，
		// 录音时 AudioRecorder 报告 onRecordError
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATES[0], CHANNELS[0], ENCODINGS[0],
				SAMPLE_RATES[0] * 2);
	}
}
