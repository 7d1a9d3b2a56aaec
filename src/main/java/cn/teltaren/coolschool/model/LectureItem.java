/*
 * Serializable holder for one session of a lecture: its order, name, LiveStatus state, start time
 * as text and play source. Every field is set as given through plain setters, with no defaults or
 * checks.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * One session of a live lecture. src is empty while it cannot be played on demand.
 */
public class LectureItem implements Serializable {
	private static final long serialVersionUID = 1399029636307357599L;
	private int order;
	private String name;
	/**
	 * A number in JSON, mapped by LiveStatus ordinal.
	 */
	private LiveStatus state;
	/**
	 * start_time keeps its underscore in the field, getter and setter names ("yyyy-MM-dd HH:mm").
	 */
	private String start_time;
	/**
	 * Stored as given, so it may be null or empty; a caller that plays it has to check both.
	 */
	private String src;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LiveStatus getState() {
		return state;
	}

	public void setState(LiveStatus state) {
		this.state = state;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
