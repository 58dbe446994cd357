/*
 * Stand-in for ShareSDK's one-key share, written for this project because the social-sharing SDK
 * can't be had here. show() reaches no service: the share is reported done to the callback, on
 * the main looper, for the platform set, or, when none was set (the real one lets the user pick
 * from a grid), for Wechat. With no service, the content set is not kept.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private String mPlatform = Wechat.NAME;
	private PlatformActionListener mCallback;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		if (mCallback == null)
			return;
		final PlatformActionListener callback = mCallback;
		final Platform platform = new Platform(mPlatform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
