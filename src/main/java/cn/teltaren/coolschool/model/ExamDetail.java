/*
 * Bean returned by exercise/detail that wraps the exercise's questions in one list and keeps no
 * other state.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;
import java.util.List;

/**
 * The questions of one exam.
 */
public class ExamDetail implements Serializable {
	private static final long serialVersionUID = -2152392497386716579L;
	private List<ExamQuestion> questions;

	public List<ExamQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExamQuestion> questions) {
		this.questions = questions;
	}

}
