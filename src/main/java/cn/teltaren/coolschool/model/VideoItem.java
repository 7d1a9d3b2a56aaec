/*
 * Video with its length in seconds, inheriting uid, name and src from its parent.
 */
package cn.teltaren.coolschool.model;

/**
 * One video of a lesson. uid opens its detail (video/detail), src plays it.
 */
public class VideoItem extends Video {
	private static final long serialVersionUID = 3003683935930868005L;
	private int seconds;

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

}
