/*
 * One endpoint with no parameters that returns every subject as a list.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;

import com.quarivio.http.api.annotation.Get;

import java.util.List;

/**
 * 科目
 */
public interface SubjectApi {

	@Get("subject/items")
	ProtocolData<List<Subject>> items();
}
