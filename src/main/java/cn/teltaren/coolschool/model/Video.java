/*
 * Serializable holder for a video's uid, name and source; VideoItem extends it with a length.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * A video attached to an exam question.
 */
public class Video implements Serializable {
	private static final long serialVersionUID = -2306923612655760392L;
	private int uid;
	private String name;
	private String src;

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

}
