/*
 * Stand-in for the Umeng analytics agent, written for this project because the analytics SDK can't
 * be had here. Nothing is collected or sent, so the calls change nothing in the app.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}
}
