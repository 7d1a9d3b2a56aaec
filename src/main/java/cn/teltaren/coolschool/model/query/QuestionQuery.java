/*
 * Page subclass for question lists, sending user_sid, subject_sid, state and grade_sid next to
 * "page". Every filter is an object type and starts as null, so a new query sends no filters at
 * all.
 */
package cn.teltaren.coolschool.model.query;

import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.http.api.annotation.Param;

/**
 * Pages of questions (question/items) with their filters. A null filter is not sent, which
 * means "any"; so the filters are boxed.
 */
public class QuestionQuery extends Page {
	@Param("user_sid")
	private Long userSid;
	@Param("subject_sid")
	private String subjectSid;
	/**
	 * AssignmentState ordinal
	 */
	@Param("state")
	private Long state;
	@Param("grade_sid")
	private String gradeSid;

	public Long getUserSid() {
		return userSid;
	}

	public void setUserSid(Long userSid) {
		this.userSid = userSid;
	}

	public String getSubjectSid() {
		return subjectSid;
	}

	public void setSubjectSid(String subjectSid) {
		this.subjectSid = subjectSid;
	}

	public Long getState() {
		return state;
	}

	public void setState(Long state) {
		this.state = state;
	}

	public String getGradeSid() {
		return gradeSid;
	}

	public void setGradeSid(String gradeSid) {
		this.gradeSid = gradeSid;
	}

}
