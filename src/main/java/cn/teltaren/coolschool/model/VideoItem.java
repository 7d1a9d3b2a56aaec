package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * One video of a lesson. uid opens its detail (video/detail), src plays it.
 */
public class VideoItem implements Serializable {
	private static final long serialVersionUID = 3003683935930868005L;
	private int uid;
	private String name;
	private String src;
	private int seconds;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

}
