package com.pelsatra.app.i;

/**
 * 选择回调
 */
public interface OnSelectCallBack {
	/**
	 * isSelect carries the new selection state.
	 */
	void onSelected(boolean isSelect);
}
