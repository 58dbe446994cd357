/*
 * Stand-in for the chat SDK's density helper, written for this project because the SDK can't be
 * had here.
 */
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
