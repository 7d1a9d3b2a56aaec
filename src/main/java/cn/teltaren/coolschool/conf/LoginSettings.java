/*
 * Stores the login screen's account, password, auto-login and remember-password options, one key
 * each, in its own preferences file, separate from GlobalSettings. Unset strings read as null and
 * unset booleans read as false.
 */
package cn.teltaren.coolschool.conf;

import android.content.Context;

public final class LoginSettings {

	private final static String loginSettingName = "login_setting";
	private final static String accountKey = "account";
	private final static String passwordKey = "password";
	private final static String autoLoginKey = "auto_login";
	/**
	 * Existing installs hold values under this exact key string, so changing its spelling would
	 * lose them.
	 */
	private final static String rememberPasswordKey = "remenber_password";

	private static PreferenceHelper prefs = new PreferenceHelper();

	public static void writeAccount(String account, Context context) {
		prefs.write(loginSettingName, accountKey, account, context);
	}

	public static String readAccount(Context context) {
		return prefs.readString(loginSettingName, accountKey, context);
	}

	public static void writePassword(String password, Context context) {
		// Written as passed; nothing in this class transforms the value.
		prefs.write(loginSettingName, passwordKey, password, context);
	}

	public static String readPassword(Context context) {
		return prefs.readString(loginSettingName, passwordKey, context);
	}

	public static void writeAutoLogin(boolean autoLogin, Context context) {
		prefs.write(loginSettingName, autoLoginKey, autoLogin, context);
	}

	public static boolean readAutoLogin(Context context) {
		// Reads false until something has been written, so auto-login starts off on a fresh
		// install.
		return prefs.readBoolean(loginSettingName, autoLoginKey, context);
	}

	public static void writeRememberPassword(boolean rememberPassword,
			Context context) {
		prefs.write(loginSettingName, rememberPasswordKey, rememberPassword,
				context);
	}

	public static boolean readRememberPassword(Context context) {
		// Same false default as readAutoLogin.
		return prefs.readBoolean(loginSettingName, rememberPasswordKey, context);
	}

}
