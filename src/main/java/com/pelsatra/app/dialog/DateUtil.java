package com.pelsatra.app.dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具：field 为 Calendar 的字段（如 Calendar.DATE、Calendar.MINUTE）
 */
public class DateUtil {

	/** The time base (read with pattern) moved by amount of field, written with pattern. */
	public static String getDateOffDiv(int field, int amount, String base, String pattern) {
		// Locale.CHINA makes the "E" pattern give Chinese weekday names.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(base));
		} catch (ParseException e) {
			// Unparsable input becomes an IllegalArgumentException that carries the bad string.
			throw new IllegalArgumentException(base, e);
		}
		// add carries into larger fields. Example: MINUTE, 30, "23:45", "HH:mm" gives "00:15".
		c.add(field, amount);
		return format.format(c.getTime());
	}

	/** Now moved by amount of field, written with pattern. */
	public static String getDateOffCurrent(int field, int amount, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/** The weekday ("周一") of a date written with pattern. */
	public static String getWeekFromDate(String date, String pattern) {
		try {
			return new SimpleDateFormat("E", Locale.CHINA)
					.format(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
