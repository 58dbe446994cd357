/*
 * Callback that DateWindow and TimeWindow hand to their picker widgets to get back the picked
 * DateTime.
 */
package com.pelsatra.app.dialog;

import datetime.DateTime;

public interface TimePickerListener {
	
	void onPick(DateTime moment);
}
