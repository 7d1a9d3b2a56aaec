/*
 * Serializable holder for one exam entry: its uid, its display name and its participant count,
 * exposed through plain getters and setters.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * One exam in a subject's exam list. views is the number of participants.
 */
public class ExamSubject implements Serializable {
	private static final long serialVersionUID = -1548244369911976555L;
	private int uid;
	private String name;
	private int views;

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

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

}
