/*
 * Reads and writes single values in one private preferences file, choosing the typed setter or
 * getter from the runtime class of the value or of the default.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在同一个SharedPreferences文件中的数据，类型由值或默认值决定
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "share_data";

	public static void saveData(Context context, String key, Object data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else {
			// Any other type, such as Double or a custom object, is stored as its toString text; a
			// null value removes the key.
			editor.putString(key, data == null ? null : data.toString());
		}
		// commit writes synchronously and blocks until the file is saved.
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		// A String or null default reads a string, and a default of any other class throws
		// ClassCastException here. The default must also match the stored type: reading a key
		// saved as Integer with a Long default throws ClassCastException.
		return sp.getString(key, (String) defValue);
	}
}
