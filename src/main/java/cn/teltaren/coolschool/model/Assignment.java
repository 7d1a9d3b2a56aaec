/*
 * Holds one assignment record as a serializable bean. It keeps plain fields for the id, state,
 * title, text, counts and time strings, plus references to the posting user, its grade, subject
 * and appraisal, and attached image and audio arrays. Each getter returns the stored field and
 * each setter replaces it, with no checks or derived values.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

public class Assignment implements Serializable {
	private int uid;
	private AssignmentState state;
	private String title;
	private String text;
	private User user;
	private int views;
	private Grade grade;
	private Subject subject;
	private int vote_up;
	/**
	 * The image and audio arrays are kept by reference. setImages and setAudios store the caller's
	 * array, and the getters hand that same array back, so changes to elements show through.
	 * Either array may be null until it is set.
	 */
	private ImageFile[] images;
	private Audio[] audios;
	/**
	 * Both time values are kept as strings exactly as supplied; nothing here parses or compares
	 * them.
	 */
	private String time;
	private String request_time;
	private Appraisal appraisal;

	public Appraisal getAppraisal() {
		return appraisal;
	}

	public void setAppraisal(Appraisal appraisal) {
		this.appraisal = appraisal;
	}

	public int getVote_up() {
		return vote_up;
	}

	public void setVote_up(int vote_up) {
		this.vote_up = vote_up;
	}

	public AssignmentState getState() {
		return state;
	}

	public void setState(AssignmentState state) {
		this.state = state;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ImageFile[] getImages() {
		return images;
	}

	public void setImages(ImageFile[] images) {
		this.images = images;
	}

	public Audio[] getAudios() {
		return audios;
	}

	public void setAudios(Audio[] audios) {
		this.audios = audios;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public String getRequest_time() {
		return request_time;
	}

	public void setRequest_time(String request_time) {
		this.request_time = request_time;
	}

}
