/*
 * Stand-in for the Baidu geofence client, written for this project because the location SDK can't
 * be had here. The app only makes one; no fences are set.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
