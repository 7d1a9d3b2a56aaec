/*
 * Holds the identifiers and paths of an uploaded image, its thumbnail and an audio file, each as a
 * string mapped to a snake_case JSON key.
 */
package cn.teltaren.coolschool.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MediaFile implements Serializable {
	private static final long serialVersionUID = 7889603369549431189L;
	/**
	 * These ids are strings, while ImageFile keeps its ids as ints, so values moved between the
	 * two types need converting.
	 */
	@JSONField(name="img_uid")
	private String imgUid;
	@JSONField(name="audio_uid")
	private String audioUid;
	@JSONField(name="thumbnail_uid")
	private String thumbnailUid;
	@JSONField(name="thumbnail_path")
	private String thumbnailPath;
	/**
	 * imgPath and thumbnailPath are stored as given; none of the fields is checked or derived.
	 */
	@JSONField(name="img_path")
	private String imgPath;
	public String getThumbnailUid() {
		return thumbnailUid;
	}
	public void setThumbnailUid(String thumbnailUid) {
		this.thumbnailUid = thumbnailUid;
	}
	public String getImgUid() {
		return imgUid;
	}
	public void setImgUid(String imgUid) {
		this.imgUid = imgUid;
	}
	public String getAudioUid() {
		return audioUid;
	}
	public void setAudioUid(String audioUid) {
		this.audioUid = audioUid;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
