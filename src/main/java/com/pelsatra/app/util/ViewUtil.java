/*
 * Debounces clicks with one shared timestamp for every caller, using elapsedRealtime so that
 * wall-clock changes do not matter.
 */
package com.pelsatra.app.util;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class ViewUtil {

	private static long lastClickTime;

	/** 与上一次点击相隔不到500毫秒时为true */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		// Only accepted clicks move the timestamp, so a run of fast taps is measured from the last
		// accepted one.
		lastClickTime = time;
		return false;
	}
}
