/*
 * Holds app-wide constants: a push key name, native accessors for the app key and secret, HTTP
 * status codes, on/off flags, a gray UI color and every service endpoint URL. The native methods
 * come from a library loaded when Constant itself is initialized. Every endpoint string is baseUrl
 * plus a relative path, so changing baseUrl moves all endpoints together.
 */
package cn.teltaren.coolschool.conf;

import android.graphics.Color;

/**
 * 应用常量信息
 */
public class Constant {

	/**
	 * A compile-time constant string, so the compiler copies its value into each class that reads
	 * it.
	 */
	public static final String baiduPushApiKey = "baidu_push_api_key";

	static {
		// Runs once, when Constant is first initialized, so the native methods are linked before
		// any call to them. Compile-time constants such as HTTP_OK are inlined into the callers,
		// and nested classes initialize on their own, so reading those values does not trigger
		// this load; calling getAppKey or getAppSecret does. If the library cannot be loaded, that
		// first use fails with an error.
		System.loadLibrary("common");
	}

	/**
	 * 从本地jni层获取appKey
	 */
	public native static String getAppKey();

	/**
	 * 以appKey为参数，从本地jni层获取需要的appSecret
	 * 
	 * @param appKey
	 */
	public native static String getAppSecret(String appKey);

	public static final class Defaults {
		/**
		 * Shared sentinel for an int with no value. Every check should compare against this name,
		 * not the literal -2.
		 */
		public static final int noValue = -2;
	}

	/**
	 * HTTP 状态码
	 */
	public static final int HTTP_OK = 200;

	public static final int HTTP_NOT_FOUND = 404;

	public static final int HTTP_CONTINUE = 100;

	/**
	 * Integer on/off pair (1 and 0) for fields that store a flag as a number rather than a
	 * boolean.
	 */
	public static final int FLAG_ON = 1;

	public static final int FLAG_OFF = 0;

	/**
	 * 系统颜色
	 */
	public static final class Colors {

		/**
		 * Color.rgb packs the three channels into one ARGB int with alpha 255: 146 is 0x92, so the
		 * value is 0xFF929292. This is a method call, not a compile-time constant, so it is
		 * computed when Colors is initialized.
		 */
		public static final int gray = Color.rgb(146, 146, 146);

	}

	/**
	 * 系统访问地址
	 */
	public static final class Urls {

		/**
		 * The paths below have no leading slash, so baseUrl must keep its trailing slash;
		 * otherwise "user/login" would be glued onto the last path segment.
		 */
		public static final String baseUrl = "https://m.school.example/m/";

		// 用户
		public static final String userLoginUrl = baseUrl + "user/login";

		/**
		 * Each URL here is a constant expression, so it is folded into the classes that use it.
		 * After changing baseUrl or a path, those classes must be recompiled or they keep the old
		 * string.
		 */
		public static final String userAuthCodeUrl = baseUrl
				+ "user/auth/code";

		public static final String userResetPwdUrl = baseUrl
				+ "user/reset/pwd";

		public static final String userRegistUrl = baseUrl + "user/regist";

		public static final String userInfoUrl = baseUrl + "user/info";

		public static final String userInfoSetUrl = baseUrl + "user/info/set";

		public static final String userVerifyUrl = baseUrl + "user/verify";

		public static final String userScanUrl = baseUrl + "user/scan";

		public static final String userAvatarSetUrl = baseUrl
				+ "user/avatar/set";

		// 公共
		public static final String serviceItemsUrl = baseUrl + "service/items";

		public static final String serviceHelpUrl = baseUrl + "service/help";

		// 消息
		public static final String messageItemsUrl = baseUrl + "message/items";

		public static final String messageDetailUrl = baseUrl + "message/detail";

		public static final String gradeItemsUrl = baseUrl + "grade/items";

		public static final String lessonItemsUrl = baseUrl + "lesson/items";

		public static final String subjectItemsUrl = baseUrl + "subject/items";

		// 内容
		public static final String videoDetailUrl = baseUrl + "video/detail";

		public static final String lessonDetailUrl = baseUrl + "lesson/detail";

		// 微视频
		public static final String liveVideoItemsUrl = baseUrl
				+ "livevideo/items";

		public static final String liveVideoDetailUrl = baseUrl
				+ "livevideo/detail";

		/**
		 * Shares the livevideo/ prefix with the items and detail endpoints above; only the last
		 * segment differs.
		 */
		public static final String liveVideoDownloadUrl = baseUrl
				+ "livevideo/download";

		// 收藏
		public static final String favoriteAddUrl = baseUrl + "favorite/add";

		public static final String favoriteRemoveUrl = baseUrl
				+ "favorite/remove";

		public static final String favoriteTypeItemsUrl = baseUrl
				+ "favorite/type/items";

		public static final String favoriteItemsUrl = baseUrl
				+ "favorite/items";

		// 评论模块
		public static final String commentItemsUrl = baseUrl + "comment/items";

		public static final String commentSubmitUrl = baseUrl + "comment/submit";

		public static final String commentRemoveUrl = baseUrl + "comment/remove";

		/**
		 * 其他
		 */
		public static final String deviceSetUrl = baseUrl + "user/device/set";

		/**
		 * The endpoints from here on use their own top-level path segment under baseUrl.
		 */
		public static final String fileUploadUrl = baseUrl + "file/upload";

		public static final String systemUpdateUrl = baseUrl + "system/update";

		public static final String questionItemsUrl = baseUrl + "question/items";

		public static final String questionDetailUrl = baseUrl
				+ "question/detail";

		public static final String questionSubmitUrl = baseUrl
				+ "question/submit";

		public static final String questionAnswerUrl = baseUrl
				+ "question/answer";

		/**
		 * Nested path: the appraise action sits under question/answer, next to accept below.
		 */
		public static final String questionAnswerAppraiseUrl = baseUrl
				+ "question/answer/appraise";

		public static final String questionVoteUrl = baseUrl + "question/vote";

		public static final String questionAnswerAcceptUrl = baseUrl
				+ "question/answer/accept";

		public static final String exerciseItemsUrl = baseUrl
				+ "exercise/items";

		public static final String exerciseDetailUrl = baseUrl
				+ "exercise/detail";

		public static final String exerciseSaveUrl = baseUrl + "exercise/save";

	}

}
