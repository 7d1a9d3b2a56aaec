/*
 * Exercise endpoints: a paged list of ExamSubject through Pageable, and the full ExamDetail of one
 * exercise by uid. items is re-declared so its @Get path and element type are visible.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.ExamDetail;
import cn.teltaren.coolschool.model.ExamSubject;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;

/**
 * 练习
 */
public interface ExamService extends Pageable<ExamSubject> {

	@Override
	@Get("exercise/items")
	ProtocolData<PageData<ExamSubject>> items(Page page);

	@Get("exercise/detail")
	ProtocolData<ExamDetail> detail(@Param("uid") int uid);
}
