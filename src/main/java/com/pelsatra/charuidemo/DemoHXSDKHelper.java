package com.pelsatra.charuidemo;

import com.easemob.chat.EMChat;

/**
 * The app's chat helper: it tells whether the chat client is logged in.
 */
public class DemoHXSDKHelper {
	/**
	 * One eager instance; isLogined asks the chat client on every call.
	 */
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
