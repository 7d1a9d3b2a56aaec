/*
 * Bean for an audio clip from the server, plus client-only playback fields that the JSON layer
 * skips: the play state and the handler of the button that shows the clip.
 */
package cn.teltaren.coolschool.model;

import android.os.Handler;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A playable audio clip. state is client-side only: 0 preparing, 1 playing, 2 stopped.
 */
public class Audio implements Serializable {
	private static final long serialVersionUID = 3154295626578369818L;
	private String src;
	private int seconds;
	/**
	 * Starts at 2 (stopped), so a fresh button shows the play look and its first tap plays.
	 */
	@JSONField(serialize = false, deserialize = false)
	private int state = 2;
	/**
	 * The handler of the AudioButton showing this audio. transient: it holds views, and an audio
	 * that was shown once still travels in Intents.
	 */
	private transient Handler playAnimationHandler;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The setter is annotated too, so fastjson does not treat it as a JSON property; the class has
	 * no getter for the handler.
	 */
	@JSONField(serialize = false, deserialize = false)
	public void setPlayAnimationHandler(Handler playAnimationHandler) {
		this.playAnimationHandler = playAnimationHandler;
	}

}
