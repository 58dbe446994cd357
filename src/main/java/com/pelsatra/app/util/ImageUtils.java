/*
 * Decodes a whole byte array into a Bitmap with BitmapFactory.
 */
package com.pelsatra.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/** 图片数据转为Bitmap，不是图片时为null */
	public static Bitmap getBitmapFromByte(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
