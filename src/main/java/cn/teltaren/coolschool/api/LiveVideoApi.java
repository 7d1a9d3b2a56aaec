/*
 * Live lecture endpoints: the whole Lecture list without paging, and one Lecture by uid.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;

import java.util.List;

/**
 * 直播
 */
public interface LiveVideoApi {

	@Get("livevideo/items")
	ProtocolData<List<Lecture>> liveVideoItems();

	@Get("livevideo/detail")
	ProtocolData<Lecture> liveVideoDetail(@Param("uid") int uid);
}
