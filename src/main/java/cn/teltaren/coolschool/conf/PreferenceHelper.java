/*
 * Wraps SharedPreferences to write and read single string or boolean values in a named,
 * app-private preferences file. Every call looks the file up by name through the given Context.
 * Each write opens a fresh editor, puts one value and commits it synchronously. The class has no
 * state, so one instance can be shared freely.
 */
package cn.teltaren.coolschool.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 持久化基本类型数据<br />
 * 
 * @example 持久化基本类型数据<br />
 *          write a string and read it <br />
 *          prefs.write(key, name, str, context) <br />
 *          String value = prefs.readString(key, name, context) <br />
 *          write a boolean and read it <br />
 *          prefs.write(key, name, true, context) <br />
 *          boolean boolValue = prefs.readBoolean(key, name, context); <br />
 */

public final class PreferenceHelper {

	/**
	 * write string to settings
	 * 
	 * @param settingsName
	 *            配置文件目录
	 * @param key
	 *            持久化键
	 * @param value
	 *            持久化值
	 * @param context
	 *            上下文
	 */
	public void write(String settingsName, String key, String value,
			Context context) {
		// A new editor per call means each write persists exactly one key on its own; values are
		// never batched.
		Editor editor = getEditor(settingsName, context);
		editor.putString(key, value);
		// commit writes before returning, unlike apply, so a read right after sees the value. It
		// also blocks the calling thread for the disk write.
		editor.commit();
	}

	/**
	 * read {@code String} values from preference
	 * 
	 * @param settingsName
	 * @param key
	 * @param context
	 */
	public String readString(String settingsName, String key, Context context) {
		// null means no string was ever written under the key.
		return getPreferences(settingsName, context).getString(key, null);
	}

	/**
	 * write {@code boolean} values to settings
	 * 
	 * @param settingsName
	 * @param key
	 * @param value
	 * @param context
	 */
	public void write(String settingsName, String key, boolean value,
			Context context) {
		Editor editor = getEditor(settingsName, context);
		// The boolean overload is picked by the parameter type, so passing a Boolean unboxes to
		// this version.
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * read {@code boolean} values from preference
	 * 
	 * @param settingsName
	 * @param key
	 * @param context
	 */
	public boolean readBoolean(String settingsName, String key, Context context) {
		// The false default makes a key that was never written indistinguishable from one written
		// as false.
		return getPreferences(settingsName, context).getBoolean(key, false);
	}

	/**
	 * get {@code SharedPreferences}
	 * 
	 * @param settingsName
	 * @param context
	 */
	private SharedPreferences getPreferences(String settingsName,
			Context context) {
		// Calls with the same name return the same file, so callers keep their data apart only by
		// using different settingsName values. MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(settingsName,
				Context.MODE_PRIVATE);
	}

	/**
	 * get {@code Preference} editor
	 * 
	 * @param settingsName
	 * @param context
	 */
	private Editor getEditor(String settingsName, Context context) {
		return getPreferences(settingsName, context).edit();
	}

}
