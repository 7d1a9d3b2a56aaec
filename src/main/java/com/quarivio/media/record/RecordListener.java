/*
 * Callback contract for AudioRecorder. Every call arrives on the main thread, and after
 * onRecordStart exactly one of onRecordStop, onRecordTooShort or onRecordError ends the session.
 */
package com.quarivio.media.record;

import java.io.File;

/**
 * 录音过程回调，全部在主线程调用
 */
public interface RecordListener {

	/**
	 * 开始准备录音
	 */
	void onRecordPrepare();

	/**
	 * 已开始录音，recordFile 为正在写入的文件
	 */
	void onRecordStart(File recordFile);

	/**
	 * 录音中定时回调
	 * 
	 * @param maxAmp
	 *            本段时间内的最大音量，0～100
	 * @param startTime
	 *            开始录音的时刻（System.currentTimeMillis()）
	 * @param now
	 *            当前时刻，与 startTime 同一时钟，已录时长为 now - startTime
	 */
	void onRecording(int maxAmp, long startTime, long now);

	/**
	 * 录音结束，recordFile 为完整的 WAV 文件，duration 为录音时长（毫秒）
	 */
	void onRecordStop(File recordFile, long duration);

	/**
	 * 录音时间太短，录音文件已删除
	 */
	void onRecordTooShort();

	/**
	 * Called for failures before onRecordStart (parameters, file, microphone) and for failures in
	 * the worker; in the worker case the recording file has already been deleted.
	 */
	void onRecordError(Exception e);
}
