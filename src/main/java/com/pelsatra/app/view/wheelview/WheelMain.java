package com.pelsatra.app.view.wheelview;

import com.pelsatra.app.dialog.wheel.adapter.ArrayWheelAdapter;

/**
 * 年龄滚轮：年（0..30 岁）与月（1..12 个月）
 */
public class WheelMain {

	private static final int MAX_YEARS = 30;
	private final WheelView wv_year;
	private final WheelView wv_month;
	/** Height the wheels may take; the text size follows it. */
	public int screenheight;

	public WheelMain(WheelView year, WheelView month) {
		this.wv_year = year;
		this.wv_month = month;
	}

	/** Starts the wheels on the given rows; day has no wheel here. */
	public void initDateTimePicker(int year, int month, int day) {
		// The division comes first: 1920 gives 19 * 4 = 76 px, and anything below 100 gives 0. Set
		// screenheight before calling.
		int textSize = screenheight / 100 * 4;
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_year.setAdapter(new ArrayWheelAdapter(WheelView.range(0, MAX_YEARS)));
		wv_month.setAdapter(new ArrayWheelAdapter(WheelView.range(1, 12)));
		// Row i shows i years, and month row 0 shows "1". Rows outside the adapter are clamped.
		wv_year.setCurrentItem(year);
		wv_month.setCurrentItem(month);
	}
}
