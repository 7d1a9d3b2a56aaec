/*
 * Serializable holder for one lesson: its uid, name, intro and video list. Unlike ExamQuestion,
 * setVideos stores its argument as given, so the list can be null.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;
import java.util.List;

/**
 * One lesson (知识点) with its videos, from lesson/detail.
 */
public class LessonDetail implements Serializable {
	private static final long serialVersionUID = -6056804892836346958L;
	private int uid;
	private String name;
	private String intro;
	private List<VideoItem> videos;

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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public List<VideoItem> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
	}

}
