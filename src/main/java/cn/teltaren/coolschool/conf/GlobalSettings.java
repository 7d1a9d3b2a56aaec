/*
 * Persists app-wide data in one private preferences file: the login user and the subject and grade
 * lists are stored as fastjson strings, and a push payload is stored as raw JSON text. Each write
 * replaces the whole value under its key, and each read parses the last string written. All access
 * goes through one shared PreferenceHelper.
 */
package cn.teltaren.coolschool.conf;

import android.content.Context;

import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 系统全局设置持久化<br />
 * 对象以 JSON 字符串形式存储
 */
public final class GlobalSettings {

	public final static String settingsName = "global_setting";
	public final static String loginUserKey = "login_user";
	public final static String subjectsKey = "subjects";
	public final static String gradesKey = "grades";
	public final static String pushJsonKey = "push_json";

	/**
	 * PreferenceHelper has no fields, so one static instance serves every call.
	 */
	private static PreferenceHelper prefs = new PreferenceHelper();

	public static void writePushJson(Context context, String json) {
		// Stored exactly as given, with no parsing, so readPushJson returns the same text.
		prefs.write(settingsName, pushJsonKey, json, context);
	}

	public static String readPushJson(Context context) {
		return prefs.readString(settingsName, pushJsonKey, context);
	}

	/**
	 * persistence subjects
	 * 
	 * @param subjects
	 * @param context
	 */
	public static void writeSubjects(List<Subject> subjects, Context context) {
		// The whole list is serialized into one string, so a later write replaces the earlier list
		// rather than merging with it.
		prefs.write(settingsName, subjectsKey, JSON.toJSONString(subjects),
				context);
	}

	public static List<Subject> readSubjects(Context context) {
		// The anonymous TypeReference subclass keeps the generic type, so the elements are built
		// as Subject objects. When nothing has been written under the key, readString returns
		// null, and that null is what the parser receives.
		return JSON
				.parseObject(
						prefs.readString(settingsName, subjectsKey, context),
						new TypeReference<List<Subject>>() {
						});

	}

	/**
	 * persistence login user
	 * 
	 * @param user
	 * @param context
	 */
	public static void writeLoginUser(User user, Context context) {
		prefs.write(settingsName, loginUserKey, JSON.toJSONString(user), context);
	}

	public static User readLoginUser(Context context) {
		// Same round trip as the list readers, but the plain User.class is enough because the type
		// is not generic.
		return JSON.parseObject(prefs.readString(settingsName, loginUserKey, context), User.class);
	}

	/**
	 * persistence all grades
	 * 
	 * @param grades
	 * @param context
	 */
	public static void writeGrades(List<Grade> grades, Context context) {
		prefs.write(settingsName, gradesKey, JSON.toJSONString(grades), context);
	}

	public static List<Grade> readGrades(Context context) {
		return JSON.parseObject(
				prefs.readString(settingsName, gradesKey, context),
				new TypeReference<List<Grade>>() {
				});
	}

}
