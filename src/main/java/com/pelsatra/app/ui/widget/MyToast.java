/*
 * Builds one Toast on the application context and later only changes its text and duration; it
 * never calls show(), so callers must.
 */
package com.pelsatra.app.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个Toast，连续提示时不会排队
 */
public class MyToast {

	private static Toast toast;

	public static Toast showTextToast(Context context, String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		return toast;
	}
}
