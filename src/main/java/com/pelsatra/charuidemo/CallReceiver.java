/*
 * Handles a call broadcast: only while the DemoHXSDKHelper singleton reports a login does it read
 * the caller and the call type from the intent extras.
 */
package com.pelsatra.charuidemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			if ("video".equals(type)) {
			} else {
			}
		}
	}
}
