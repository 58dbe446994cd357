package com.pelsatra.app.lib.swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels, title, title size (sp) and
 * title color.
 */
public class SwipeMenuItem {

	Drawable background;
	/**
	 * 0 until set, so an item without a width takes no space and adds nothing to the swipe
	 * distance.
	 */
	int width;
	String title;
	/**
	 * Defaults are 16 sp and white until set.
	 */
	int titleSize = 16;
	int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
