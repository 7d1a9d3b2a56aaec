/*
 * Serializable reference to an image that is already uploaded, as two server uids: the full image
 * and its thumbnail, mapped to "img_uid" and "thumbnail_uid" through @JSONField.
 */
package cn.teltaren.coolschool.model.media;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * An uploaded image referenced by a question or answer; sent in JSON as
 * {"img_uid":..,"thumbnail_uid":..}.
 */
public class PictureAttachment implements Serializable {
	private static final long serialVersionUID = -8739911344387330772L;
	@JSONField(name = "img_uid")
	private int imgUid;
	@JSONField(name = "thumbnail_uid")
	private int thumbnailUid;

	public int getImgUid() {
		return imgUid;
	}

	public void setImgUid(int imgUid) {
		this.imgUid = imgUid;
	}

	public int getThumbnailUid() {
		return thumbnailUid;
	}

	public void setThumbnailUid(int thumbnailUid) {
		this.thumbnailUid = thumbnailUid;
	}

}
