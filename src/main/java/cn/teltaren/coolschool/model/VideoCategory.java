/*
 * Describes a video category with its id, name, video count, keyword and pinyin name; the
 * constructors and setters just fill these fields.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VideoCategory  implements Serializable {
	private static final long serialVersionUID = -2202882235914452078L;
	public VideoCategory() {}
	/**
	 * Sets only the name; uid and videoCount stay 0, and keyword and pinyinName stay null.
	 */
	public VideoCategory(String name) {
		this.name = name;
	}
	
	/**
	 * Fills all five fields at once, in the order uid, name, video count, keyword, pinyin name.
	 */
	public VideoCategory(int uid, String name, int videoCount, String keyword,String pinyinName) {
		this.uid = uid;
		this.name = name;
		this.videoCount = videoCount;
		this.keyword = keyword;
		this.pinyinName = pinyinName;
	}

	private int uid;
	private String name;
	/**
	 * Read from and written to the JSON key video_count.
	 */
	@JSONField(name = "video_count")
	private int videoCount;
	private String keyword;
	private String pinyinName;
	
	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
