/*
 * Shows a bottom-style popup holding a DatePicker, full width and wrapped in height, with a white
 * background and the mypopwindow animation. The caller's TimePickerListener goes straight to the
 * picker, so the chosen value reaches the caller only through that picker. Both buttons simply
 * dismiss the window. A touch released above the pop_layout area also closes it.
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
import com.pelsatra.app.dialog.timepicker.DatePicker;

/**
 * 日期控件Pop
 */
public class DateWindow extends PopupWindow {

    /**
     * Root of the inflated datepick layout; the touch listener reads pop_layout's position from
     * it.
     */
    private View mMenuView;
    DatePicker datePicker;
    Button cancel, commit;

    @SuppressWarnings("deprecation")
    public DateWindow(Activity context,TimePickerListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.datepick, null);
        datePicker = (DatePicker) mMenuView.findViewById(R.id.datepicker);
        // The window does not keep the listener itself; the picker alone decides when to call it.
        datePicker.setTimePickerListener(listener);

        cancel = (Button) mMenuView.findViewById(R.id.pop_btn_can);
        commit = (Button) mMenuView.findViewById(R.id.pop_btn_okay);

        // One shared listener: cancel and confirm behave the same here and only close the popup.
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

            // y is in mMenuView's coordinates and is compared with pop_layout's top; with a top of
            // 600, a release at 400 dismisses and a release at 700 does not. Every touch is
            // consumed, because true is returned in both branches.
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
     * 按钮点击后关闭弹出框
     */
    class DismissOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            dismiss();
        }

    }

}
