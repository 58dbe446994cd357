/*
 * Setters for a pull-to-refresh loading layout: the label text for the pulling, refreshing,
 * release and last-updated states, plus the loading drawable and the typeface used for the text.
 */
package com.pelsatra.app.lib.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/**
	 * 设置拉动时显示的文字
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新中显示的文字
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置松开刷新时显示的文字
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置最后更新时间的文字
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setTextTypeface(Typeface tf);

}
