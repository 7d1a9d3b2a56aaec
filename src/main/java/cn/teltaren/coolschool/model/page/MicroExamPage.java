/*
 * Page with one more @Param field, so the request carries "subject_sid" next to "page"; a null
 * subjectSid is left out.
 */
package cn.teltaren.coolschool.model.page;

import com.quarivio.http.api.annotation.Param;

/**
 * Pages of the exams of one subject (exercise/items).
 */
public class MicroExamPage extends Page {
	@Param("subject_sid")
	private String subjectSid;

	public String getSubjectSid() {
		return subjectSid;
	}

	public void setSubjectSid(String subjectSid) {
		this.subjectSid = subjectSid;
	}

}
