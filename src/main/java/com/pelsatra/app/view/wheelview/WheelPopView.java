/*
 * A WheelView whose change notice reaches the WheelPopView overload of OnWheelChangedListener,
 * because this has that static type here.
 */
package com.pelsatra.app.view.wheelview;

import android.content.Context;

/**
 * 弹出窗口（WheelTimeWindow）里的滚轮，变化时回调 onChanged(WheelPopView, ...)
 */
public class WheelPopView extends WheelView {

	public WheelPopView(Context context) {
		super(context);
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
