package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.AppVersion;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Post;

/**
 * 系统, 服务
 */
public interface ApiService {

	/**
	 * platform 2 = android
	 */
	@Get("system/update")
	ProtocolData<AppVersion> update(@Param("package") String packageName, @Param("platform") int platform);

	/**
	 * 意见反馈
	 */
	@Post("service/help")
	ProtocolData<Object> help(@Param("content") String content);
}
