/*
 * Serializable model of a user that fastjson fills through its setters, with snake_case keys
 * mapped by @JSONField. It also offers a static check for an 11-digit mobile number that starts
 * with 1, using a precompiled pattern that is shared across threads.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The logged-in user, or the author of an ask/answer. type: 1 学生, 2 教师. grade is null when the
 * user has none. account and pwd are only kept on the device.
 */
public class User implements Serializable {
	private static final long serialVersionUID = -1594607284604115498L;
	/**
	 * 11 digits starting with 1
	 */
	private static final Pattern MOBILE_NUMBER = Pattern.compile("^1\\d{10}$");
	/**
	 * A long here, while Grade and Subject use String sids; QuestionQuery.userSid is a Long for
	 * the same reason.
	 */
	private long sid;
	private String account;
	private String pwd;
	private String name;
	private String avatar;
	private int type;
	private Grade grade;
	/**
	 * Read from "message_unread_count"; PageData.unreadCount carries the same count for message
	 * pages.
	 */
	@JSONField(name = "message_unread_count")
	private int messageUnreadCount;
	@JSONField(name = "verify_state")
	private int verifyState;
	@JSONField(name = "verify_message")
	private String verifyMessage;
	@JSONField(name = "allow_answer")
	private boolean allowAnswer;

	/**
	 * true for a mainland mobile number: 11 digits starting with 1
	 */
	public static boolean isMobileNumber(String number) {
		// A null number gives false instead of an exception, and matches() needs the whole string
		// to fit; e.g. "12345678901" passes, while "1234567890" (10 digits) and " 12345678901"
		// fail.
		return number != null && MOBILE_NUMBER.matcher(number).matches();
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}

	public int getMessageUnreadCount() {
		return messageUnreadCount;
	}

	public void setMessageUnreadCount(int messageUnreadCount) {
		this.messageUnreadCount = messageUnreadCount;
	}

	public int getVerifyState() {
		return verifyState;
	}

	public void setVerifyState(int verifyState) {
		this.verifyState = verifyState;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public boolean isAllowAnswer() {
		return allowAnswer;
	}

	public void setAllowAnswer(boolean allowAnswer) {
		this.allowAnswer = allowAnswer;
	}

}
