/*
 * Formats millisecond timestamps in the device's default time zone.
 */
package com.pelsatra.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳格式化
 */
public class FormatUtil {

	/** 毫秒时间戳的年和月，如 {"2015", "03"} */
	public static String[] getDate(long time) {
		// Splitting yyyy-MM on the dash gives two elements: the year, then the zero-padded month.
		return new SimpleDateFormat("yyyy-MM").format(new Date(time)).split("-");
	}

	/** 活动截止日期：毫秒时间戳转为 yyyy-MM-dd */
	public static String getActiveDate(String time) {
		// Throws NumberFormatException if time is not a whole number.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
	}
}
