/*
 * Declares the user endpoints as annotated methods that ApiProxy.getProxy turns into calls. Each
 * @Param names a request field, and a pwd marked Encrypt.MD5 is passed in plain text by the
 * caller. Methods with a return type give back the ProtocolData envelope; the @Upload method
 * returns void and hands the raw body to its RequestCallBack.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quarivio.http.api.annotation.Encrypt;
import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Post;
import com.quarivio.http.api.annotation.Timestamp;
import com.quarivio.http.api.annotation.Upload;

import java.io.File;

/**
 * 用户
 */
public interface AuthApi {

	/**
	 * pwd = md5(md5(password) + time); time travels as the request timestamp.
	 */
	@Post("user/login")
	ProtocolData<User> login(@Timestamp long time, @Param("account") String account, @Param("pwd") String pwd);

	/**
	 * sid null: the session's user
	 */
	@Get("user/info")
	ProtocolData<User> info(@Param("sid") Long sid);

	/**
	 * type 2 = register, 1 = reset password
	 */
	@Post("user/auth/code")
	ProtocolData<Integer> authCode(@Param("phone") String phone, @Param("type") int type);

	/**
	 * sid is a primitive long here, unlike the nullable Long of info, so a value must always be
	 * given.
	 */
	@Post("user/device/set")
	ProtocolData<Object> deviceSet(@Param("sid") long userSid, @Param("user_id") String pushUserId,
			@Param("channel_id") String pushChannelId, @Param("device_type") int deviceType);

	/**
	 * Callers pass the plain password, because pwd carries the same Encrypt.MD5 marker as in
	 * resetPwd.
	 */
	@Post("user/regist")
	ProtocolData<Object> regist(@Param("phone") String phone, @Param(value = "pwd", encrypt = Encrypt.MD5) String password,
			@Param("code") String code, @Param("type") int type, @Param("grade_sid") String gradeSid);

	/**
	 * code is the SMS code that authCode sends with type 1; ResetPasswordActivity passes the
	 * untrimmed new password.
	 */
	@Post("user/reset/pwd")
	ProtocolData<Object> resetPwd(@Param("phone") String phone, @Param("code") String code,
			@Param(value = "pwd", encrypt = Encrypt.MD5) String password);

	/**
	 * Sends only the name; the reply's data is a User.
	 */
	@Post("user/info/set")
	ProtocolData<User> infoSet(@Param("name") String name);

	/**
	 * body of the answer (ResponseInfo.result): envelope with data = User
	 */
	@Upload("user/avatar/set")
	void avatarSet(@Param("img") File image, RequestCallBack<String> callBack);

	@Post("user/scan")
	ProtocolData<Object> scan(@Param("target_uid") int targetUid, @Param("code") String code);
}
