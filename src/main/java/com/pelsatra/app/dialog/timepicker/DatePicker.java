/*
 * Shows a row of year, month and day wheels, where the year covers this year and next. Turning
 * year or month rebuilds the day adapter from WheelView.days, so its length fits that month. Each
 * wheel change reports getMoment to the TimePickerListener, with hour and minute taken from
 * construction time. TimePicker extends this class by adding wheels through addWheel and
 * overriding getMoment.
 */
package com.pelsatra.app.dialog.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.pelsatra.app.dialog.TimePickerListener;
import com.pelsatra.app.dialog.wheel.adapter.ArrayWheelAdapter;
import com.pelsatra.app.view.wheelview.OnWheelChangedListener;
import com.pelsatra.app.view.wheelview.WheelPopView;
import com.pelsatra.app.view.wheelview.WheelView;

import java.util.Calendar;

import datetime.DateTime;

/**
 * 日期滚轮（今年、明年的年月日），每次转动都把选中的时刻交给 TimePickerListener；时分取当前时间
 */
public class DatePicker extends LinearLayout implements OnWheelChangedListener {

	/**
	 * Captured once; the year offset and the default hour and minute are relative to it.
	 */
	protected final Calendar now = Calendar.getInstance();
	private final WheelView year, month, day;
	private TimePickerListener listener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		year = addWheel(WheelView.range(now.get(Calendar.YEAR), now.get(Calendar.YEAR) + 1), "年", 0);
		month = addWheel(WheelView.range(1, 12), "月", now.get(Calendar.MONTH));
		day = addWheel(WheelView.range(1, 31), "日", 0);
		// Builds the day adapter for the current year and month before today is selected; listener
		// is still null, so nothing is reported.
		onChanged(year, 0, 0);
		// Index 0 is day 1, so the 15th selects index 14.
		day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
	}

	protected WheelView addWheel(String[] items, String label, int current) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(new ArrayWheelAdapter(items));
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
		wheel.addChangingListener(this);
		// Zero width with weight 1 gives every wheel an equal share of the row.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}

	/** The moment the wheels show. */
	protected DateTime getMoment() {
		// Year index 0 is this year and 1 is next; month and day indices are zero-based, hence +1.
		return new DateTime(now.get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem() + 1,
				day.getCurrentItem() + 1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == year || wheel == month) {
			day.setAdapter(WheelView.days(now.get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem() + 1));
		}
		if (listener != null) {
			listener.onPick(getMoment());
		}
	}

	/**
	 * Changes from WheelPopView are ignored.
	 */
	@Override
	public void onChanged(WheelPopView wheelPopView, int oldValue, int newValue) {
	}
}
