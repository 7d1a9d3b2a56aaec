/*
 * Serializable model of a question thread as fastjson reads it: the ask and the answers are
 * Assignment objects, and it also carries grade and subject, state, vote and view counts, and the
 * user's favourite ids. Snake_case JSON keys are mapped onto camelCase fields through @JSONField
 * names. Every setter stores its argument as given, so answer and otherAnswers may be null.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its ask, the accepted answer (or null) and the other answers.
 */
public class Question implements Serializable {
	private static final long serialVersionUID = -3814685046296352919L;
	private int uid;
	private Assignment ask;
	private Assignment answer;
	@JSONField(name = "other_answers")
	private List<Assignment> otherAnswers;
	private Grade grade;
	private Subject subject;
	/**
	 * A number in JSON, mapped by AssignmentState ordinal.
	 */
	private AssignmentState state;
	/**
	 * Same key as Assignment.vote_up.
	 */
	@JSONField(name = "vote_up")
	private int voteUp;
	/**
	 * Plain count from the JSON; 0 when the key is absent.
	 */
	private int views;
	/**
	 * The user's favourite of this question, 0 when not saved.
	 */
	@JSONField(name = "favorite_uid")
	private int favoriteUid;
	/**
	 * Read from "favorite_type_uid" alongside favoriteUid; both stay 0 when the keys are missing.
	 */
	@JSONField(name = "favorite_type_uid")
	private int favoriteTypeUid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public Assignment getAsk() {
		return ask;
	}

	public void setAsk(Assignment ask) {
		this.ask = ask;
	}

	public Assignment getAnswer() {
		return answer;
	}

	public void setAnswer(Assignment answer) {
		this.answer = answer;
	}

	public List<Assignment> getOtherAnswers() {
		return otherAnswers;
	}

	public void setOtherAnswers(List<Assignment> otherAnswers) {
		this.otherAnswers = otherAnswers;
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public AssignmentState getState() {
		return state;
	}

	public void setState(AssignmentState state) {
		this.state = state;
	}

	public int getVoteUp() {
		return voteUp;
	}

	public void setVoteUp(int voteUp) {
		this.voteUp = voteUp;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getFavoriteUid() {
		return favoriteUid;
	}

	public void setFavoriteUid(int favoriteUid) {
		this.favoriteUid = favoriteUid;
	}

	public int getFavoriteTypeUid() {
		return favoriteTypeUid;
	}

	public void setFavoriteTypeUid(int favoriteTypeUid) {
		this.favoriteTypeUid = favoriteTypeUid;
	}

}
