/*
 * Keeps one string under the key "time" in the app-private "refresh_time" preferences; apply
 * updates the in-memory copy at once, so a read right after sees the new value.
 */
package com.pelsatra.app.lib.swipemenu.refresh;

import android.content.Context;

/**
 * 保存、读取列表最近一次刷新的时间
 */
public class RefreshTime {

	private static final String PREFS = "refresh_time";

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("time", time).apply();
	}

	/** The time last stored, or "" before any. */
	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("time", "");
	}
}
