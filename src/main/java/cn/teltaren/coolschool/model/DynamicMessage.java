/*
 * Bean for one message as returned by message/items and message/detail; every field maps to the
 * JSON key of the same name except isUnread.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A message to the user. time is "yyyy-MM-dd HH:mm".
 */
public class DynamicMessage implements Serializable {
	private static final long serialVersionUID = -4188301664756914215L;
	private int uid;
	private String title;
	private String content;
	private String time;
	/**
	 * Read and written under the JSON key is_unread (the Choice.isCorrect pattern).
	 */
	@JSONField(name = "is_unread")
	private boolean isUnread;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isUnread() {
		return isUnread;
	}

	/**
	 * Named setIsUnread while the getter is isUnread; the JSONField annotation on the field, not
	 * these method names, fixes the JSON key.
	 */
	public void setIsUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}

}
