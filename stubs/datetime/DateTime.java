// Stand-in written for this project: the outside date-time library the app was built with can't be
// had here, so this holds only what the app calls (a local date and time down to the minute).
package datetime;

import java.util.Calendar;

public class DateTime {

	private final int year, month, day, hour, minute;

	/** The current local date and time. */
	public DateTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}

	/** month runs 1..12. */
	public DateTime(int year, int month, int day, int hour, int minute) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	/** True when this moment comes strictly before the other one. */
	public boolean isBeforeDate(DateTime other) {
		return key() < other.key();
	}

	private long key() {
		return (((year * 13L + month) * 32 + day) * 24 + hour) * 60 + minute;
	}
}
