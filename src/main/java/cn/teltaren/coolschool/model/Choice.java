/*
 * Describes one selectable answer option: its text, optional images and audio, whether it is the
 * correct answer and whether it has been selected; the accessors only read and write these fields.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class Choice implements Serializable {
	private static final long serialVersionUID = 4388727667722689556L;
	private String sid;
	private String text;
	/**
	 * The correctness flag is mapped to the JSON key is_correct, with getter isCorrect and setter
	 * setIsCorrect.
	 */
	@JSONField(name = "is_correct")
	private boolean isCorrect;
	/**
	 * Starts false, so an option counts as unselected until setSelected(true) is called.
	 */
	private boolean selected = false;
	private List<String> images;
	private List<Audio> audios;

	public String getSid() {
		return sid;
	}

	public String getText() {
		return text;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public boolean isSelected() {
		return selected;
	}

	public List<String> getImages() {
		return images;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

}
