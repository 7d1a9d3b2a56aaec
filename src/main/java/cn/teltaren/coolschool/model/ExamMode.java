/*
 * Two display modes for an exam; ExamQuetionLayout hides the explanation and video cards only in
 * Exam mode.
 */
package cn.teltaren.coolschool.model;

/**
 * How an exam is shown. Client-side only; each label is also the text of its choice button.
 */
public enum ExamMode {
	Exam("考试模式"),Review("复习模式");
	private String info;
	ExamMode(String info){
		this.info = info;
	}
	public String getInfo(){
		return info;
	}
}
