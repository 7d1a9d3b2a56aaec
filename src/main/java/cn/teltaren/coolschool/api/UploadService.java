/*
 * A single multipart endpoint with no return value, so the result arrives through the
 * RequestCallBack. seconds is a boxed Integer, so it can be null where no audio is sent.
 */
package cn.teltaren.coolschool.api;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Upload;

import java.io.File;

/**
 * 文件上传. Either img, or audio with seconds. The callback gets the raw body: an envelope whose
 * data is a MediaFile.
 */
public interface UploadService {

	@Upload("file/upload")
	void upload(@Param("type") int type, @Param("img") File image, @Param("audio") File audio,
			@Param("seconds") Integer seconds, RequestCallBack<String> callBack);
}
