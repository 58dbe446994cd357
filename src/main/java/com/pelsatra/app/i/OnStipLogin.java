/*
 * One callback that passes a boolean login state to the implementer.
 */
package com.pelsatra.app.i;

/**
 * 改变登陆状态
 */
public interface OnStipLogin {
	void onChangeStatus(boolean isLogined);
}
