/*
 * Builds a popup with a cancel/confirm bar, a row of fixed span choices that starts hidden, and
 * year, month and day wheels side by side. The window listens to its own wheels: whenever the year
 * or month row changes, onChanged rebuilds the day wheel so it offers exactly the days of that
 * month. Confirm turns the three rows into a Date for OnTimeSelectListener. A span button hands
 * its text to OnSpecialSpanSelectListener. Both close the window first.
 */
package com.pelsatra.app.view.wheelview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatra.app.dialog.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期选择弹窗：年月日滚轮，“确定”回调所选日期；可显示一行“未知”“未做”供直接选择
 */
public class WheelTimeWindow extends PopupWindow implements OnWheelChangedListener {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	public interface OnSpecialSpanSelectListener {
		void onSpanSelect(String span);
	}

	private static final String[] SPANS = { "未知", "未做" };
	private final Activity activity;
	private final LinearLayout spanRow;
	private final WheelPopView year, month, day;
	/**
	 * First year on the year wheel; year row r stands for startYear + r.
	 */
	private int startYear;
	private OnTimeSelectListener timeListener;
	private OnSpecialSpanSelectListener spanListener;

	public WheelTimeWindow(Activity activity, Type type) {
		super(activity);
		this.activity = activity;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(activity);
		bar.addView(button("取消", new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		}), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView ok = button("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (timeListener != null) {
					// The month row goes in unchanged as Calendar's zero-based month, because row
					// 0 shows 1; the day row gets + 1. Month row 1 shows 2 and becomes Calendar
					// month 1, the second month; day row 0 becomes day 1.
					timeListener.onTimeSelect(new GregorianCalendar(startYear + year.getCurrentItem(),
							month.getCurrentItem(), day.getCurrentItem() + 1).getTime());
				}
			}
		});
		ok.setGravity(Gravity.END);
		bar.addView(ok, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		spanRow = new LinearLayout(activity);
		// Each button captures its own span text through the final loop variable.
		for (final String span : SPANS) {
			spanRow.addView(button(span, new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (spanListener != null) {
						spanListener.onSpanSelect(span);
					}
				}
			}), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Hidden until setSpecialSpanVisiable shows it.
		spanRow.setVisibility(View.GONE);
		root.addView(spanRow);
		LinearLayout wheels = new LinearLayout(activity);
		year = wheel(wheels, "年");
		month = wheel(wheels, "月");
		day = wheel(wheels, "日");
		// setRange, called next, also builds the first day adapter; the years offered run up to
		// the current year.
		month.setAdapter(new ArrayWheelAdapter(WheelView.range(1, 12)));
		setRange(1900, Calendar.getInstance().get(Calendar.YEAR));
		root.addView(wheels);
		setContentView(root);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private TextView button(String text, View.OnClickListener listener) {
		TextView button = new TextView(activity);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		button.setGravity(Gravity.CENTER);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private WheelPopView wheel(LinearLayout parent, String label) {
		WheelPopView wheel = new WheelPopView(activity);
		wheel.setLabel(label);
		wheel.addChangingListener(this);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** Years offered, both ends included. */
	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		year.setAdapter(new ArrayWheelAdapter(WheelView.range(startYear, endYear)));
		// Rebuilds the day wheel for the new year, because setAdapter clamps the year row without
		// notifying listeners.
		onChanged(year, 0, 0);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeListener = listener;
	}

	public void setOnSpanSelectListener(OnSpecialSpanSelectListener listener) {
		this.spanListener = listener;
	}

	/** Shows or hides the row of time spans. */
	public void setSpecialSpanVisiable(int visibility) {
		spanRow.setVisibility(visibility);
	}

	/** Shows the window with the wheels on date (kept inside the year range). */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Year and month are set before day. Each change there rebuilds the day wheel for that
		// month, so a day such as 31 is not clamped against a shorter month's list left over from
		// before.
		year.setCurrentItem(c.get(Calendar.YEAR) - startYear);
		month.setCurrentItem(c.get(Calendar.MONTH));
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onChanged(WheelPopView wheel, int oldValue, int newValue) {
		// Changes to the day wheel itself need no rebuild. The rebuilt adapter may clamp the day
		// row: row 30 (day 31) drops to row 29 when the new month has 30 days.
		if (wheel != day) {
			day.setAdapter(WheelView.days(startYear + year.getCurrentItem(), month.getCurrentItem() + 1));
		}
	}

	/**
	 * Required by the interface; every wheel here is a WheelPopView, so their notices arrive at
	 * the other overload.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
}
