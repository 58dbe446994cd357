/*
 * A static map shared by every caller in the process; entries last until removed, a later put
 * replaces the earlier value, and getString gives null for a missing key or a stored null.
 */
package com.pelsatra.app.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面之间共享的静态键值
 */
public class Maps {

	private static Map<String, Object> map = new HashMap<String, Object>();

	public static Object get(String key) {
		return map.get(key);
	}

	public static void put(String key, Object value) {
		map.put(key, value);
	}

	/** 值的字符串形式，没有值时为null */
	public static String getString(String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	public static void remove(String key) {
		map.remove(key);
	}
}
