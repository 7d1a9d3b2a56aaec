/*
 * Bean for both favourite types and single favourites. Each reply fills only the fields of its own
 * role, so the others keep their default of 0 or null.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One class, two roles. As a favourite type (favorite/type/items): uid, name, icon, count. As a
 * favourite (favorite/items): uid (the favourite's id), title, time, typeUid, targetUid.
 */
public class Collect implements Serializable {
	private static final long serialVersionUID = -3494209794976094050L;
	/**
	 * In both roles this is the record's own id: a type's uid for favoriteItems, or a favourite's
	 * uid for favoriteRemove.
	 */
	private int uid;
	private String name;
	private String icon;
	private int count;
	private String title;
	private String time;
	/**
	 * Mapped to the JSON key type_uid, the same value that favoriteItems and favoriteAdd send as
	 * type_uid.
	 */
	@JSONField(name="type_uid")
	private int typeUid;
	/**
	 * Mapped to the JSON key target_uid, the id of the favourited item itself, as sent by
	 * favoriteAdd.
	 */
	@JSONField(name="target_uid")
	private int targetUid;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTypeUid() {
		return typeUid;
	}

	public void setTypeUid(int typeUid) {
		this.typeUid = typeUid;
	}

	public int getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}

}
