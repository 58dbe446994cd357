/*
 * Stand-in for the chat SDK's entry point, written for this project because the SDK can't be had
 * here. Its login state is the one EMChatManager keeps.
 */
package com.easemob.chat;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** The app says it is ready; the stand-in has nothing to start. */
	public void setAppInited() {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isConnected();
	}
}
