package com.pelsatra.app.view.wheelview;

import android.app.Activity;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** Height of the screen in pixels. */
	public int getHeight() {
		// Read fresh from the resources on each call, not stored.
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
