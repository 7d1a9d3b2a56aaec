/*
 * Maps AudioFormat PCM encoding constants to the two sample widths the recorder handles. It
 * supplies AudioRecorder with the encoding to open the microphone with, and with the bit and byte
 * sizes used for frame size, WAV header and amplitude math.
 */
package com.quarivio.media.record;

import android.media.AudioFormat;

/**
 * AudioRecord 的 PCM 采样格式
 */
public enum RecordFormats {

	/**
	 * 8 位无符号 PCM
	 */
	PCM_8BIT(AudioFormat.ENCODING_PCM_8BIT, 8),

	/**
	 * 16 位有符号 PCM（小端）
	 */
	PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT, 16);

	private final int encoding;

	private final int bitsPerSample;

	private RecordFormats(int encoding, int bitsPerSample) {
		this.encoding = encoding;
		this.bitsPerSample = bitsPerSample;
	}

	/**
	 * AudioFormat.ENCODING_* 对应的格式；ENCODING_DEFAULT 即 16 位
	 * 
	 * @throws IllegalArgumentException
	 *             不支持的编码
	 */
	public static RecordFormats get(int audioFormat) {
		// Any value other than these three throws, so callers must pass a PCM 8-bit, PCM 16-bit or
		// default encoding.
		switch (audioFormat) {
		case AudioFormat.ENCODING_PCM_8BIT:
			return PCM_8BIT;
		case AudioFormat.ENCODING_PCM_16BIT:
		case AudioFormat.ENCODING_DEFAULT:
			return PCM_16BIT;
		default:
			throw new IllegalArgumentException("unsupported audio format: " + audioFormat);
		}
	}

	/**
	 * AudioFormat.ENCODING_* 值
	 */
	public int getEncoding() {
		return encoding;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getBytesPerSample() {
		// Whole bytes only: 16 gives 2 and 8 gives 1.
		return bitsPerSample / 8;
	}
}
