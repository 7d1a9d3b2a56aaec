/*
 * Describes one image: its source and thumbnail locations with their ids, optional raw bytes, a
 * path, a size, and float width and height. Every accessor is final and synchronized, so each
 * single read or write holds the instance's lock. A sequence of several calls is not atomic as a
 * whole.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

public class ImageFile implements Serializable {
	private static final long serialVersionUID = -3526857965514793765L;
	private String src;
	private String thumbnail;
	private int imgUid;
	private int thumbnailUid;
	private byte[] data;
	private String path;
	private int size;
	private float width;
	private float height;

	public final synchronized String getSrc() {
		return src;
	}

	public final synchronized void setSrc(String src) {
		this.src = src;
	}

	public final synchronized String getThumbnail() {
		return thumbnail;
	}

	public final synchronized void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final synchronized int getImgUid() {
		return imgUid;
	}

	public final synchronized void setImgUid(int imgUid) {
		this.imgUid = imgUid;
	}

	public final synchronized int getThumbnailUid() {
		return thumbnailUid;
	}

	public final synchronized void setThumbnailUid(int thumbnailUid) {
		this.thumbnailUid = thumbnailUid;
	}

	/**
	 * Returns the stored byte array itself, not a copy. The lock covers only handing over the
	 * reference, not later changes to the array's contents.
	 */
	public final synchronized byte[] getData() {
		return data;
	}

	public final synchronized void setData(byte[] data) {
		this.data = data;
	}

	public final synchronized String getPath() {
		return path;
	}

	public final synchronized void setPath(String path) {
		this.path = path;
	}

	public final synchronized int getSize() {
		return size;
	}

	public final synchronized void setSize(int size) {
		this.size = size;
	}

	public final synchronized float getWidth() {
		return width;
	}

	public final synchronized void setWidth(float width) {
		this.width = width;
	}

	public final synchronized float getHeight() {
		return height;
	}

	public final synchronized void setHeight(float height) {
		this.height = height;
	}

}
