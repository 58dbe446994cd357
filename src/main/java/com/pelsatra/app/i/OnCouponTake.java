/*
 * One callback with no arguments, onTake, used to notify the implementer.
 */
package com.pelsatra.app.i;

/**
 * 优惠卷领取回调
 */
public interface OnCouponTake {
	void onTake();
}
