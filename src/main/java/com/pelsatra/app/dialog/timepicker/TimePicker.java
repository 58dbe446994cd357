/*
 * Adds hour and half-hour minute wheels after the date wheels, and overrides getMoment so the time
 * comes from them instead of the construction time.
 */
package com.pelsatra.app.dialog.timepicker;

import android.content.Context;
import android.util.AttributeSet;

import com.pelsatra.app.view.wheelview.WheelView;

import java.util.Calendar;

import datetime.DateTime;

/**
 * 日期加时间（整点、半点）滚轮，每次转动都把选中的时刻交给 TimePickerListener
 */
public class TimePicker extends DatePicker {

	private final WheelView hour, minute;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		hour = addWheel(WheelView.range(0, 23), "时", now.get(Calendar.HOUR_OF_DAY));
		// Index 0 is :00 and 1 is :30; at 14:47, 47 / 30 = 1 selects 30.
		minute = addWheel(new String[] { "00", "30" }, "分", now.get(Calendar.MINUTE) / 30);
	}

	@Override
	protected DateTime getMoment() {
		DateTime date = super.getMoment();
		// The minute index times 30 gives 0 or 30.
		return new DateTime(date.getYear(), date.getMonth(), date.getDay(), hour.getCurrentItem(),
				minute.getCurrentItem() * 30);
	}
}
