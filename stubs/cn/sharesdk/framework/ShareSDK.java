/*
 * Stand-in for ShareSDK, written for this project because the social-sharing SDK can't be had here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** No sharing service to reach, so there is nothing to set up. */
	public static void initSDK(Context context) {
	}
}
