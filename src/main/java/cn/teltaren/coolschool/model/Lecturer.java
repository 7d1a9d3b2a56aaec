/*
 * Serializable holder for a teacher's name, avatar and intro text, with plain getters and setters.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * The teacher of a live lecture or a video.
 */
public class Lecturer implements Serializable {
	private static final long serialVersionUID = 8784150274379704854L;
	private String name;
	private String avatar;
	private String intro;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
