/*
 * Generic page of list results that fastjson fills from JSON. setItems swaps null for an empty
 * list, so callers can iterate items at once, and "unread_count" is mapped onto unreadCount.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list. items is empty, never null, past the last page. unreadCount is the user's
 * unread message count (message/items only).
 */
public class PageData<M> implements Serializable {
	private static final long serialVersionUID = -4094288368510623824L;
	private List<M> items = new ArrayList<M>();
	@JSONField(name = "unread_count")
	private int unreadCount;

	public List<M> getItems() {
		return items;
	}

	public void setItems(List<M> items) {
		// Null becomes a new empty list, which is what lets an empty page be told apart from a
		// failed one by size alone.
		this.items = items == null ? new ArrayList<M>() : items;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
