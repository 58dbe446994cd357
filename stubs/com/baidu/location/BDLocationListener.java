/*
 * Stand-in for the Baidu location listener, written for this project because the location SDK can't
 * be had here.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
