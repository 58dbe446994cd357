// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.bitmap.callback;

/** Where BitmapUtils found an image. */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
