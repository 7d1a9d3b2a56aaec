/*
 * Message endpoints: items re-declares the Pageable method so the proxy gets the message/items
 * path and a PageData of DynamicMessage; detail fetches one message by uid.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.DynamicMessage;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;

/**
 * 消息
 */
public interface DynamicApi extends Pageable<DynamicMessage> {

	@Override
	@Get("message/items")
	ProtocolData<PageData<DynamicMessage>> items(Page page);

	/**
	 * also marks the message read
	 */
	@Get("message/detail")
	ProtocolData<DynamicMessage> detail(@Param("uid") int uid);
}
