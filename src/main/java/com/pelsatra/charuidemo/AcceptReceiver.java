/*
 * Receives broadcasts, logs each one under the jason tag, and shows a short Accept Success toast
 * only for the myhc.acceptBroadCastSuccess action.
 */
package com.pelsatra.charuidemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AcceptReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("jason", "info:AcceptReceiver");
		if(intent.getAction().equals("myhc.acceptBroadCastSuccess")){
			Toast.makeText(context, "Accept Success", Toast.LENGTH_SHORT).show();
		}
	}

}
