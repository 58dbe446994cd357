/*
 * Static helpers that validate phone, password and code input, read trimmed text from views, color
 * error text, and convert between dates, timestamp strings and year-month ages. Dates are
 * formatted in the device's default time zone.
 */
package com.pelsatra.app.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pelsatra.app.application.ManagerApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 输入校验、文字和时间格式
 */
public class StringUtils {

	/** 以1开头的11位手机号 */
	public static boolean isMobile(String mobile) {
		// matches requires the whole string to fit, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 6到20位字母和数字的组合，字母和数字都要有 */
	public static boolean isPassword(String password) {
		// The two lookaheads demand at least one letter and one digit, and the class then allows
		// only ASCII letters and digits: abc123 passes, while abcdef and abc_123 fail.
		return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{6,20}");
	}

	/** 4位数字验证码 */
	public static boolean isVerifyCode(String code) {
		return code != null && code.matches("\\d{4}");
	}

	/** 文字控件上的文字，去掉首尾空格 */
	public static String getViewData(View view) {
		// The cast is unconditional, so the view must be a TextView or a subclass such as
		// EditText.
		return ((TextView) view).getText().toString().trim();
	}

	public static String getResInfo(int resId) {
		return ManagerApplication.getInstance().getString(resId);
	}

	/** 输入框错误提示的文字，黑色显示 */
	public static CharSequence changeErrorInfo(String info) {
		SpannableStringBuilder builder = new SpannableStringBuilder(info);
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	public static String getString(String prefix, String value) {
		return prefix + value;
	}

	/** type为"date"时只有日期，否则带时分 */
	public static String getTime(Date date, String type) {
		String pattern = "date".equals(type) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 毫秒时间戳转为 yyyy-MM-dd */
	public static String getStrTime(String timestamp) {
		// The text is parsed as a double and rounded, so exponent forms such as 1.4E12 are also
		// accepted.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Math.round(Double.valueOf(timestamp))));
	}

	/** 按格式解析日期，返回毫秒时间戳；不能解析时返回空串 */
	public static String date2TimeStamp(String date, String format) {
		try {
			// Returns milliseconds as decimal text; e.g. 2015-03-01 with yyyy-MM-dd gives local
			// midnight of that day.
			return String.valueOf(new SimpleDateFormat(format).parse(date).getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** 时长（毫秒）转为 "X年Y月" 的年龄：按年月计算从现在往前time毫秒的那天到现在 */
	public static String getDateToString(long time) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		// The birth moment is rebuilt by subtracting the duration from now, and days are ignored.
		birth.setTimeInMillis(now.getTimeInMillis() - time);
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// Borrows a year when the birth month falls later in the year than the current month: born
		// in November, now in March gives 2 - 10 = -8, so 4 months and one year fewer.
		if (months < 0) {
			months += 12;
			years--;
		}
		return years + "年" + months + "月";
	}

	/** 生日到现在的年龄 */
	public static String dataToAge(Date birthday) {
		// Passes the time elapsed since the birthday, so getDateToString rebuilds a moment close
		// to the birthday itself.
		return getDateToString(System.currentTimeMillis() - birthday.getTime());
	}
}
