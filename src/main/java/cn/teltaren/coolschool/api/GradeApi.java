/*
 * One endpoint with no parameters that returns the full grade list.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.api.annotation.Get;

import java.util.List;

/**
 * 年级 (no login needed)
 */
public interface GradeApi {

	@Get("grade/items")
	ProtocolData<List<Grade>> items();
}
