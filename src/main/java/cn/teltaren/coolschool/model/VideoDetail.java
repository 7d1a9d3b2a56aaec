/*
 * Serializable model of one video's detail page, filled by fastjson: its name, the preview URL,
 * the Lecturer, view count and length, three texts and the user's favourite ids. The key_point,
 * favorite_uid and favorite_type_uid keys are mapped by @JSONField; every other property uses its
 * own name as the JSON key.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One video with its teacher. seconds is the length; keyword, difficulties and keyPoint are
 * texts.
 */
public class VideoDetail implements Serializable {
	private static final long serialVersionUID = -651542169504344048L;
	private int uid;
	private String name;
	/**
	 * URL of the video
	 */
	private String preview;
	/**
	 * The JSON key is "lector", taken from the getter and setter name.
	 */
	private Lecturer lector;
	private int views;
	/**
	 * Whole seconds; e.g. 125 is shown as 2:05.
	 */
	private int seconds;
	private String keyword;
	private String difficulties;
	@JSONField(name = "key_point")
	private String keyPoint;
	private String intro;
	/**
	 * The user's favourite of this video, 0 when not saved.
	 */
	@JSONField(name = "favorite_uid")
	private int favoriteUid;
	/**
	 * Read from "favorite_type_uid"; 0 when absent, like favoriteUid.
	 */
	@JSONField(name = "favorite_type_uid")
	private int favoriteTypeUid;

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

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public Lecturer getLector() {
		return lector;
	}

	public void setLector(Lecturer lector) {
		this.lector = lector;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getDifficulties() {
		return difficulties;
	}

	public void setDifficulties(String difficulties) {
		this.difficulties = difficulties;
	}

	public String getKeyPoint() {
		return keyPoint;
	}

	public void setKeyPoint(String keyPoint) {
		this.keyPoint = keyPoint;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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
