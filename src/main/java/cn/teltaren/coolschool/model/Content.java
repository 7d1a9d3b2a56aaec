/*
 * Bundles a piece of text with image references kept as strings and a list of Audio objects; the
 * accessors store and return both lists by reference.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {
	private static final long serialVersionUID = 7217227559831553112L;
	private String text;
	private List<String> images;
	private List<Audio> audios;
	
	public String getText() {
		return text;
	}
	public List<String> getImages() {
		return images;
	}
	public List<Audio> getAudios() {
		return audios;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

}
