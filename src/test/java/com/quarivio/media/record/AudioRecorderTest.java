/*
 * Drives the recorder the way AskQuestionActivity sets it up, using RecordConfig's probed sample
 * rate, channel configuration and format, while ShadowAudioRecord supplies the microphone bytes.
 * The anonymous listener logs every callback, in order, to calls and keeps the started and stopped
 * files and the duration, which the assertions then compare with the WAV file written. Each test
 * waits on calls with TestSupport.waitFor, since the recorder reports from its own thread. The
 * source is cleared after every test. The last test covers the MediaRecorder-based recorder in
 * com.quarivio.util and the player it starts.
 */
package com.quarivio.media.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import cn.teltaren.coolschool.TestSupport;

/**
 * The recorder as AskQuestionActivity sets it up (RecordConfig's probed parameters), fed by a
 * stand-in microphone: started and stopped it hands its listener a WAV file and the duration.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	/** listener calls in order, as "name" or "name:detail" */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * The started file is kept so the stopped file can be compared with it, and so the too-short
	 * test can check that it was deleted.
	 */
	private File stoppedFile, startedFile;
	private long stoppedDuration;

	private final RecordListener listener = new RecordListener() {
		public void onRecordPrepare() {
			calls.add("prepare");
		}

		public void onRecordStart(File recordFile) {
			startedFile = recordFile;
			calls.add("start");
		}

		// The first call logs both "recording:" with its amplitude and "recording", so
		// calls.get(2) holds the first amplitude and later calls add only "recording".
		public void onRecording(int maxAmp, long startTime, long now) {
			if (!calls.contains("recording"))
				calls.add("recording:" + maxAmp);
			calls.add("recording");
		}

		public void onRecordStop(File recordFile, long duration) {
			stoppedFile = recordFile;
			stoppedDuration = duration;
			calls.add("stop");
		}

		public void onRecordTooShort() {
			calls.add("tooShort");
		}

		public void onRecordError(Exception e) {
			calls.add("error:" + e);
		}
	};

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * A sample rate of 0 means nothing has been probed yet: the instance is built, and the
	 * AudioRecord it holds is released at once, so only the probed parameters are used below.
	 */
	private AudioRecorder newRecorder() {
		if (RecordConfig.getSampleRate() == 0)
			RecordConfig.getInstance().getAudioRecord().release();
		return new AudioRecorder(RecordConfig.getSampleRate(), RecordConfig.getChannelConfiguration(),
				RecordFormats.get(RecordConfig.getAudioFormat()), RuntimeEnvironment.getApplication(), listener);
	}

	@Test
	public void startedAndStoppedHandsListenerTheFileAndDuration() throws Exception {
		// a loud square wave, half of full scale
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = (byte) ((i / 2) % 16 < 8 ? (i % 2 == 0 ? 0 : 0x40) : (i % 2 == 0 ? 0 : 0xc0));
				return size;
			}
		});
		AudioRecorder recorder = newRecorder();
		recorder.startRecording();
		long started = System.currentTimeMillis();
		// About 1.5 seconds of recording, measured on the wall clock.
		TestSupport.waitFor(() -> System.currentTimeMillis() - started >= 1500);
		recorder.stopRecording();
		long elapsed = System.currentTimeMillis() - started;
		// Waits for any ending callback, so an error or a too-short result fails the assertions
		// below instead of timing out.
		TestSupport.waitFor(() -> calls.contains("stop") || calls.contains("tooShort") || calls.toString().contains("error"));

		assertEquals("prepare", calls.get(0));
		assertEquals("start", calls.get(1));
		// The half-scale wave must be reported as amplitude 50.
		assertEquals("recording:50", calls.get(2));
		assertEquals("stop", calls.get(calls.size() - 1));
		assertEquals(startedFile, stoppedFile);
		// The lower bound of 1300 ms leaves room for start-up before the first read; the upper
		// bound allows 100 ms past the measured time.
		assertTrue(stoppedDuration + " of " + elapsed, stoppedDuration >= 1300 && stoppedDuration <= elapsed + 100);

		// a WAV file whose header tells the recorded bytes, which match the duration
		int byteRate = RecordConfig.getSampleRate() * Integer.bitCount(RecordConfig.getChannelConfiguration())
				* RecordFormats.get(RecordConfig.getAudioFormat()).getBytesPerSample();
		try (RandomAccessFile wav = new RandomAccessFile(stoppedFile, "r")) {
			byte[] tag = new byte[4];
			wav.readFully(tag);
			assertEquals("RIFF", new String(tag, "US-ASCII"));
			// In the 44-byte WAV header the data chunk's size sits at offset 40, stored
			// little-endian, so it is byte-reversed and read as unsigned.
			wav.seek(40);
			long dataBytes = Integer.reverseBytes(wav.readInt()) & 0xffffffffL;
			assertEquals(44 + dataBytes, wav.length());
			// The duration is derived from the data size: 132300 bytes × 1000 / 88200 gives 1500
			// ms.
			assertEquals(stoppedDuration, dataBytes * 1000 / byteRate);
		}
	}

	@Test
	public void stoppedTooSoonDropsTheFile() {
		AudioRecorder recorder = newRecorder();
		recorder.startRecording();
		TestSupport.waitFor(() -> calls.contains("start"));
		recorder.stopRecording();
		// The wait ends on the first entry after "prepare" and "start" that is not a recording
		// call.
		TestSupport.waitFor(() -> calls.size() > 2 && !calls.get(calls.size() - 1).startsWith("recording"));
		assertEquals("tooShort", calls.get(calls.size() - 1));
		// A recording that is too short must delete the file it had started.
		assertFalse(startedFile.exists());
	}

	/** The older MediaRecorder-based recorder in util, with no listener and with one that ends at prepare. */
	@Test
	public void utilRecorderReleasesWhatItOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		com.quarivio.util.AudioRecorder plain = new com.quarivio.util.AudioRecorder(app, null);
		plain.recordAudioBegin();
		// The first MediaRecorder is read from the private field before the second begin call, so
		// it can be checked after the end call.
		MediaRecorder first = ReflectionHelpers.getField(plain, "recorder");
		plain.recordAudioBegin(); // already recording
		plain.recordAudioEnd();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());

		// A single-slot array lets the listener call back into the recorder that is still being
		// built.
		com.quarivio.util.AudioRecorder[] ends = new com.quarivio.util.AudioRecorder[1];
		ends[0] = new com.quarivio.util.AudioRecorder(app, new com.quarivio.util.AudioRecorder.StatusListener() {
			public void onRecordPrepare() {
				ends[0].recordAudioEnd();
			}
			public void onRecordStart(MediaRecorder recorder) {}
			public void onRecordStop(String fileName, int duration) {}
			public void onRecordError() {}
			public void onRecordTooShort() {}
			public void onPlayStart() {}
			public void onPlayCompletion() {}
		});
		ends[0].recordAudioBegin();
		// Ending from inside onRecordPrepare must leave no file behind.
		assertFalse(ends[0].getRecordFile().exists());

		// a file the player cannot read
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of each player as it is made, so the player that playAudio builds
		// internally can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		com.quarivio.util.AudioRecorder.playAudio(app, plain.getRecordFile(), null);
		// A file the player cannot read must leave its player in END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
