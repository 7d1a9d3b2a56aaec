/*
 * Serializable reference to an audio that is already uploaded: the server's audio uid and the clip
 * length in seconds, with the uid mapped to the "audio_uid" key.
 */
package cn.teltaren.coolschool.model.media;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * An uploaded audio referenced by a question or answer; sent in JSON as {"audio_uid":..,"seconds":..}.
 */
public class AudioAttachment implements Serializable {
	private static final long serialVersionUID = 887663784731246127L;
	@JSONField(name = "audio_uid")
	private int audioUid;
	private int seconds;

	public int getAudioUid() {
		return audioUid;
	}

	public void setAudioUid(int audioUid) {
		this.audioUid = audioUid;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

}
