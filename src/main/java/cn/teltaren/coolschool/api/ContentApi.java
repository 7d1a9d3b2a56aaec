/*
 * Read-only content lookups: the lessons of a subject, addressed by its string sid, then one
 * lesson with its videos and one video, each by an int uid.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.LessonDetail;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.VideoCategory;
import cn.teltaren.coolschool.model.VideoDetail;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;

import java.util.List;

/**
 * 内容: 课程表, 知识点, 视频
 */
public interface ContentApi {

	/**
	 * lessons of one subject
	 */
	@Get("lesson/items")
	ProtocolData<List<VideoCategory>> courseItems(@Param("subject_sid") String subjectSid);

	/**
	 * one lesson with its videos
	 */
	@Get("lesson/detail")
	ProtocolData<LessonDetail> lessonDetail(@Param("uid") int uid);

	@Get("video/detail")
	ProtocolData<VideoDetail> videoDetail(@Param("uid") int uid);
}
