/*
 * Question-and-answer endpoints: list and detail reads, then the writes for each step of a
 * question's life, namely submit, answer, accept, vote and appraise. Every write returns
 * ProtocolData<Object>, so a caller can only read the code and the message from it.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Question;
import cn.teltaren.coolschool.model.media.AudioAttachment;
import cn.teltaren.coolschool.model.media.PictureAttachment;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Post;

import java.util.List;

/**
 * 问答. The attachment lists travel as JSON text.
 */
public interface QuestionApi extends Pageable<Question> {

	/**
	 * page is a QuestionQuery: its filters travel as user_sid, subject_sid, state, grade_sid
	 */
	@Override
	@Get("question/items")
	ProtocolData<PageData<Question>> items(Page page);

	@Get("question/detail")
	ProtocolData<Question> detail(@Param("uid") int uid);

	/**
	 * subject_sid and grade_sid are strings, the same as the grade_sid sent by regist.
	 */
	@Post("question/submit")
	ProtocolData<Object> submit(@Param("images") List<PictureAttachment> images,
			@Param("audios") List<AudioAttachment> audios, @Param("title") String title,
			@Param("content") String content, @Param("subject_sid") String subjectSid,
			@Param("grade_sid") String gradeSid);

	/**
	 * answers the question questionUid
	 */
	@Post("question/answer")
	ProtocolData<Object> answer(@Param("uid") int questionUid, @Param("images") List<PictureAttachment> images,
			@Param("audios") List<AudioAttachment> audios, @Param("content") String content);

	/**
	 * Takes the answer's uid, while answer takes the question's uid.
	 */
	@Post("question/answer/accept")
	ProtocolData<Object> accept(@Param("uid") int answerUid);

	/**
	 * up is "true" (a String: booleans are not sent by ApiProxy)
	 */
	@Post("question/vote")
	ProtocolData<Object> vote(@Param("uid") int uid, @Param("up") String up);

	/**
	 * Keyed by the answer's uid, like accept.
	 */
	@Post("question/answer/appraise")
	ProtocolData<Object> appraise(@Param("uid") int answerUid, @Param("rating") int rating,
			@Param("content") String content);
}
