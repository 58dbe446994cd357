package com.pelsatra.app.i;

/**
 * 选择回调
 */
public interface OnSelectCallBack {
	/**
	 * confirmed is true for the positive button and false for the cancel button.
	 */
	void onSelected(boolean confirmed);
}
