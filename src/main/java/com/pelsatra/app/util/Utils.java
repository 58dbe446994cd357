/*
 * Static helpers for common screen tasks: debug logging under one tag, a confirmation dialog that
 * reports the choice through OnSelectCallBack, launching map and call intents, showing or hiding
 * the soft keyboard, and filling a LinearLayout with styled tag labels from a comma-separated
 * string.
 */
package com.pelsatra.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.i.OnSelectCallBack;

import java.util.List;

/**
 * 常用工具：日志、确认对话框、地图、电话、输入法、医生标签
 */
public class Utils {

	private static final String TAG = "pelsatra";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** 列表长度，null为0 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/**
	 * 确认对话框：确定时回调true，取消时回调false；取消文字为空时只有确定按钮
	 */
	public static void showDialog(Context context, String msg, String okText, String okColor,
			String cancelText, String cancelColor, final OnSelectCallBack callBack) {
		// The dialog is not cancelable, so it closes only through a button, and each button
		// reports its choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callBack.onSelected(true);
					}
				});
		if (!TextUtils.isEmpty(cancelText)) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					callBack.onSelected(false);
				}
			});
		}
		// Buttons exist only after show(), so their colors are applied afterwards.
		AlertDialog dialog = builder.show();
		if (!TextUtils.isEmpty(okColor)) {
			// parseColor throws IllegalArgumentException on malformed text and expects forms such
			// as #RRGGBB or #AARRGGBB.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(okColor));
		}
		// Also checks cancelText, because without it there is no negative button to color.
		if (!TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(cancelColor)) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(cancelColor));
		}
	}

	/** 用地图应用显示位置 */
	public static void openMap(Context context, String lat, String lon, String name) {
		// The geo URI centers the map on the coordinates, and its q parameter adds a pin labeled
		// with the name, e.g. geo:lat,lon?q=lat,lon(name).
		Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + name + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets a context that is not an Activity start the map.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 拨打电话 */
	public static void call(String phone, Context context) {
		// ACTION_CALL dials at once without a confirm screen and needs the CALL_PHONE permission;
		// without it startActivity throws SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, and the keyboard may not appear if the view lacks
		// focus.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 把逗号分隔的医生标签加到容器中，max小于0时全部显示
	 */
	public static void dynamicAddViews(Context context, LinearLayout group, String tags, int max) {
		// Clears earlier tags first so that repeated calls replace them rather than append.
		group.removeAllViews();
		if (TextUtils.isEmpty(tags)) {
			return;
		}
		// split drops trailing empty items, but empty items between commas still become blank
		// tags.
		String[] infos = tags.split(",");
		// Example: tags a,b,c with max 2 show a and b, max 0 shows none, and max -1 shows all
		// three.
		for (int i = 0; i < infos.length && (max < 0 || i < max); i++) {
			TextView tagView = new TextView(context);
			tagView.setText(infos[i]);
			tagView.setBackgroundResource(R.drawable.layout_doctor_text_bg);
			tagView.setPadding(DensityUtil.dip2px(context, 7), DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 7), DensityUtil.dip2px(context, 3));
			tagView.setTextColor(Color.WHITE);
			tagView.setSingleLine(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5dp right margin spaces the tags, which are padded 7dp sideways and 3dp
			// vertically.
			params.rightMargin = DensityUtil.dip2px(context, 5);
			group.addView(tagView, params);
		}
	}
}
