/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.pelsatra.app.util;

import android.os.Environment;

public class HaveSdCard {

	/** 外部存储是否可用 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
