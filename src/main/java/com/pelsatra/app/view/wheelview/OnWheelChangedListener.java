/*
 * Receives row changes; WheelView calls the first overload, WheelPopView the second.
 */
package com.pelsatra.app.view.wheelview;

/**
 * 滚轮当前行变化的回调，值为行号
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

	void onChanged(WheelPopView wheelPopView, int oldValue, int newValue);
}
