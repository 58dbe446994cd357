/*
 * Keeps one lazily created instance that hands image URLs to the global Universal Image Loader
 * instance.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageOpera {

	private static ImageOpera instance;

	public static ImageOpera getInstance(Context context) {
		if (instance == null) {
			instance = new ImageOpera();
		}
		return instance;
	}

	public void loadImage(String url, ImageView imageView) {
		// Uses the loader's default display options, not the option sets in Constan.
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
