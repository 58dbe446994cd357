package com.pelsatra.app.i;

/**
 * 收藏 回调
 */
public interface OnUnfavoriteCallBack {
	/**
	 * isSuccess reports the result of the favourite request.
	 */
	void onNetCallBack(boolean isSuccess);
}
