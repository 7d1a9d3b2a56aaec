/*
 * Describes a lecture: its ids, name, link, intro text, image, lecturer, a list of items with one
 * item held separately as top, and favorite ids. The accessors only store and return fields, and
 * annotations bind three of the fields to snake_case JSON keys.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class Lecture implements Serializable {
	private static final long serialVersionUID = 2885482594164238188L;

	private int uid;
	private String name;
	/**
	 * uid and lectureId are separate fields; lectureId is read from and written to the JSON key
	 * lecture_id.
	 */
	@JSONField(name="lecture_id")
	private int lectureId;

	private String link;
	private String intro;
	private String image;
	/**
	 * The items list and top are independent references. Setting top does not add it to items or
	 * check that it belongs there.
	 */
	private List<LectureItem> items;
	private LectureItem top;

	private Lecturer lector;
	@JSONField(name="favorite_uid")
	private int favoriteUid;
	@JSONField(name="favorite_type_uid")
	private int favoriteTypeUid;

	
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

	public Lecturer getLector() {
		return lector;
	}

	public void setLector(Lecturer lector) {
		this.lector = lector;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LectureItem getTop() {
		return top;
	}

	public void setTop(LectureItem top) {
		this.top = top;
	}

	/**
	 * Static accessor that just returns the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getUid() {
		return uid;
	}

	public String getLink() {
		return link;
	}

	public String getIntro() {
		return intro;
	}

	public String getImage() {
		return image;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<LectureItem> getItems() {
		return items;
	}

	public void setItems(List<LectureItem> items) {
		this.items = items;
	}

	public int getLectureId() {
		return lectureId;
	}

	public void setLectureId(int lectureId) {
		this.lectureId = lectureId;
	}

}
