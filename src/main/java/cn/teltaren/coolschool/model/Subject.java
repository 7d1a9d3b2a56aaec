/*
 * Serializable model of a subject: its string id, name and icon, plus three flags that fastjson
 * reads from the for_question, for_video and for_exam keys. The flags are primitive booleans, so a
 * missing key leaves the subject out of that tab.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A subject. The for_* flags say in which tabs it is offered (questions, videos, exams).
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 6731498268524576098L;
	private String sid;
	private String name;
	private String icon;
	/**
	 * The name attribute is needed because the JSON key is snake_case while the property name is
	 * camelCase.
	 */
	@JSONField(name = "for_question")
	private boolean forQuestion;
	@JSONField(name = "for_video")
	private boolean forVideo;
	@JSONField(name = "for_exam")
	private boolean forExam;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isForQuestion() {
		return forQuestion;
	}

	public void setForQuestion(boolean forQuestion) {
		this.forQuestion = forQuestion;
	}

	public boolean isForVideo() {
		return forVideo;
	}

	public void setForVideo(boolean forVideo) {
		this.forVideo = forVideo;
	}

	public boolean isForExam() {
		return forExam;
	}

	public void setForExam(boolean forExam) {
		this.forExam = forExam;
	}

}
