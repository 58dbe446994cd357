/*
 * A dialog showing a single centered "支付成功" text, built in code rather than from a layout.
 */
package com.pelsatra.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 支付成功提示框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		TextView text = new TextView(context);
		// 24 dp in pixels; for example, density 2.0 gives 48 px on each side.
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setText("支付成功");
		setContentView(text);
	}
}
