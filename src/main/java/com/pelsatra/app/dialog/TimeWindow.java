/*
 * Shows a popup with a TimePicker, full width and wrapped in height, with a white background and
 * the mypopwindow animation. The caller's listener is passed to the picker, which alone reports
 * the chosen time. Both buttons and a release above pop_layout close the window, and onmiss offers
 * the same dismissal.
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
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelsatra.app.R;
import com.pelsatra.app.dialog.timepicker.TimePicker;

/**
 * 时间控件Pop
 */
public class TimeWindow extends PopupWindow {

	private View mMenuView;
	TimePicker timePicker;
	Button cancel,commit;

	@SuppressWarnings("deprecation")
	public TimeWindow(Activity context, TimePickerListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_pop_timepicker, null);
		timePicker = (TimePicker) mMenuView.findViewById(R.id.timepicker);
		// The window keeps no reference to the listener; results flow only from the picker.
		timePicker.setTimePickerListener(listener);
		
		cancel = (Button) mMenuView.findViewById(R.id.pop_btn_cance);
		commit = (Button) mMenuView.findViewById(R.id.pop_btn_ok);
		
		// Cancel and confirm share one handler, so both just close the popup.
		DismissOnClick dismissOnClick = new DismissOnClick();
		cancel.setOnClickListener(dismissOnClick);
		commit.setOnClickListener(dismissOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// The release point is compared with pop_layout's top in mMenuView coordinates, so a
			// touch at y=100 above a top of 300 closes the popup. The method returns true either
			// way.
			public boolean onTouch(View v, MotionEvent event) {

				if (mMenuView != null) {
					int top = mMenuView.findViewById(R.id.pop_layout)
							.getTop();

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							dismiss();
						}
					}
					return true;
				}
				return true;
			}
		});

	}

	/**
	 * Dismisses the window; the View argument is not used.
	 */
	public void onmiss(View view) {
		this.dismiss();
	}

	/**
	 * 按钮点击后关闭弹出框
	 * */
	class DismissOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			dismiss();
		}

	}
	
}
