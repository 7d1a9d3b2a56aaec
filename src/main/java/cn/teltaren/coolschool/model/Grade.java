/*
 * Serializable pair of a grade's string id and its display name; User and Question hold one, and
 * QuestionQuery filters by its sid.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

public class Grade implements Serializable {
	private static final long serialVersionUID = -4408578087261568441L;
	private String sid;
	private String name;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
