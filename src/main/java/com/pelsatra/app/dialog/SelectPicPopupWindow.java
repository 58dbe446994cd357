/*
 * Builds an appointment popup with eight day rows, for today and the next seven days, and a grid
 * of 28 half-hour slots starting at 7:30. The slots are kept as Frame objects in ilist and shown
 * through GridAdapter. Tapping a day clears any slot selection and marks that row through its tag
 * and a half-gray background; for today it also disables slots that have passed. Tapping an
 * available slot selects only that slot, or toggles it off. GetTime joins the chosen row's stored
 * date with the selected slot's time, or returns a prompt when either is missing.
 */
package com.pelsatra.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.Frame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约界面
 */
public class SelectPicPopupWindow extends PopupWindow {

	private LinearLayout dayRow1;
	private LinearLayout dayRow2;
	private LinearLayout dayRow3;
	private LinearLayout dayRow4;
	private LinearLayout dayRow5;
	private LinearLayout dayRow6;
	private LinearLayout dayRow7;
	private LinearLayout dayRow8;
	/**
	 * The initializer copies the still-null field values; the constructor later fills the array
	 * slots, while the dayRowN fields themselves stay null. The same holds for the two label
	 * arrays.
	 */
	LinearLayout dayRows[] = { dayRow1, dayRow2, dayRow3, dayRow4, dayRow5,
			dayRow6, dayRow7, dayRow8 };

	private TextView weekdayLabel1;
	private TextView weekdayLabel2;
	private TextView weekdayLabel3;
	private TextView weekdayLabel4;
	private TextView weekdayLabel5;
	private TextView weekdayLabel6;
	private TextView weekdayLabel7;
	private TextView weekdayLabel8;
	TextView weekdayLabels[] = { weekdayLabel1, weekdayLabel2, weekdayLabel3,
			weekdayLabel4, weekdayLabel5, weekdayLabel6, weekdayLabel7,
			weekdayLabel8 };

	private TextView dateLabel1;
	private TextView dateLabel2;
	private TextView dateLabel3;
	private TextView dateLabel4;
	private TextView dateLabel5;
	private TextView dateLabel6;
	private TextView dateLabel7;
	private TextView dateLabel8;
	TextView dateLabels[] = { dateLabel1, dateLabel2, dateLabel3, dateLabel4,
			dateLabel5, dateLabel6, dateLabel7, dateLabel8 };

	/**
	 * The ids are index-aligned with the three view arrays: entry i of each belongs to day i.
	 */
	int dayRowIds[] = { R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5, R.id.d6,
			R.id.d7, R.id.d8 };
	int weekdayLabelIds[] = { R.id.zhou1, R.id.zhou2, R.id.zhou3, R.id.zhou4,
			R.id.zhou5, R.id.zhou6, R.id.zhou7, R.id.zhou8 };
	int dateLabelIds[] = { R.id.ri1, R.id.ri2, R.id.ri3, R.id.ri4, R.id.ri5,
			R.id.ri6, R.id.ri7, R.id.ri8 };

	List<Frame> ilist = new ArrayList<>();
	private View mMenuView;
	private Button btn_comment, btn_cancel;
	GridAdapter adapter;
	GridView gridView;

	@SuppressWarnings("deprecation")
	public SelectPicPopupWindow(final Activity context, OnClickListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop, null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.pop_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_comment = (Button) mMenuView.findViewById(R.id.pop_btn_comment);
		// Slot i is 7:30 offset by i*30 minutes, so slot 27 is 810 minutes later, at 21:00.
		for (int i = 0; i < 28; i++) {
			String time = DateUtil.getDateOffDiv(Calendar.MINUTE, i * 30, "7:30", "HH:mm");
			ilist.add(new Frame(time));
		}
		for (int i = 0; i < dayRows.length; i++) {
			dayRows[i] = (LinearLayout) mMenuView.findViewById(dayRowIds[i]);
			weekdayLabels[i] = (TextView) mMenuView
					.findViewById(weekdayLabelIds[i]);
			dateLabels[i] = (TextView) mMenuView.findViewById(dateLabelIds[i]);
			// Row i shows the date i days after today; the yyyy-MM-dd form is kept as the label's
			// tag for GetTime.
			String date = DateUtil.getDateOffCurrent(Calendar.DATE, i, "M月dd号");
			dateLabels[i].setText(date);
			String dateyear = DateUtil.getDateOffCurrent(Calendar.DATE, i, "yyyy-MM-dd");
			String day = DateUtil.getWeekFromDate(dateyear, "yyyy-MM-dd");
			weekdayLabels[i].setText(day);
			dateLabels[i].setTag(dateyear);
			dayRows[i].setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Switching days drops any slot selection, whichever row is tapped.
					for (int k = 0; k < 28; k++) {
						ilist.get(k).isseleted = false;
					}
					adapter.notifyDataSetChanged();
					// Only the first row, today, is restricted. From 20:00 on every slot is
					// disabled. Otherwise the loop finds the slot at the next hour, ":00" when
					// minutes are under 30 and ":30" when over, and disables every slot before it.
					// At 10:15 it looks for 11:00, and at 10:45 for 11:30. A minute of exactly 30
					// matches neither branch. This branch never re-enables slots.
					if (v.getId() == R.id.d1) {
						// 当天已过去的时段不可选
						Date date = new Date();
						for (int j = 0; j < ilist.size(); j++) {
							if (date.getHours() >= 20) {
								for (int k = 0; k < 28; k++) {
									ilist.get(k).iscan = false;
								}
								adapter.notifyDataSetChanged();
							} else {
								if (date.getMinutes() < 30) {
									if (ilist
											.get(j)
											.time
											.equals((date.getHours() + 1) + ":"
													+ "00")) {
										for (int k = 0; k < j; k++) {
											ilist.get(k).iscan = false;
										}
										adapter.notifyDataSetChanged();
										break;
									}
								} else if (date.getMinutes() > 30) {
									if (ilist
											.get(j)
											.time
											.equals((date.getHours() + 1) + ":"
													+ "30")) {
										for (int k = 0; k < j; k++) {
											ilist.get(k).iscan = false;
										}
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}

						}
					} else {
						// Any other day makes all 28 slots available again.
						for (int j = 0; j < ilist.size(); j++) {
							ilist.get(j).iscan = true;
							adapter.notifyDataSetChanged();
						}

					}

					// Only the tapped row keeps the "isselct" tag, which GetTime looks for.
					for (int i = 0; i < dayRows.length; i++) {
						dayRows[i].setTag("");
						dayRows[i].setBackgroundColor(context.getResources()
								.getColor(R.color.no_color));

					}
					v.setBackgroundColor(context.getResources().getColor(
							R.color.halfgray));
					v.setTag("isselct");

				}
			});

		}
		// This local variable shadows the gridView field, which stays null.
		GridView gridView = (GridView) mMenuView.findViewById(R.id.grid);
		adapter = new GridAdapter(ilist, context);
		gridView.setAdapter(adapter);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_comment.setOnClickListener(listener);

		// Taps on unavailable slots are ignored. The tapped slot toggles and every other slot is
		// cleared, so at most one slot is ever selected.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ilist.get(position).iscan) {
					for (int i = 0; i < ilist.size(); i++) {
						if (i != position) {
							ilist.get(i).isseleted = false;
						}
					}
					ilist.get(position).isseleted = !ilist.get(position).isseleted;
					adapter.notifyDataSetChanged();

				}

			}

		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release above pop_layout's top dismisses the popup; every touch is consumed.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * == compares references; it matches because both places use the same string literal, which
	 * Java interns. The result is "yyyy-MM-dd HH:mm" text, "请选择日期" when no day is tagged, or
	 * "请选择时间" when no slot is selected.
	 */
	public String GetTime() {
		String data = "";
		for (int i = 0; i < dayRows.length; i++) {
			if (dayRows[i].getTag() == "isselct") {
				data = dateLabels[i].getTag().toString();
			}
		}
		if (!data.equals("")) {
			boolean isgou = false;
			for (int j = 0; j < ilist.size(); j++) {

				if (ilist.get(j).isseleted) {
					data = data + " " + ilist.get(j).time;
					isgou = true;
				}
			}

			if (!isgou) {
				return "请选择时间";
			}
			return data;
		} else {
			return "请选择日期";
		}

	}

}
