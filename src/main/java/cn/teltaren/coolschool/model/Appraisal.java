/*
 * Plain bean for the rating and text given to an accepted answer. rating is a primitive int, so an
 * unrated appraisal reads 0 rather than null, and only time tells rated from unrated.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * Appraisal of an accepted answer. time is null while the answer is accepted but not yet rated.
 */
public class Appraisal implements Serializable {
	private static final long serialVersionUID = 5248892982049248202L;
	private String time;
	private String content;
	private int rating;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

}
