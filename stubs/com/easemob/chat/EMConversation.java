/*
 * Stand-in for the chat SDK's conversation with one user, written for this project because the SDK
 * can't be had here. Its messages are in time order; a message with the id of one it holds
 * replaces that one. The unread count counts the unread messages added since the last reset.
 */
package com.easemob.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	public List<EMMessage> getAllMessages() {
		return mMessages;
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage message : mMessages)
			if (TextUtils.equals(message.getMsgId(), msgId))
				return message;
		return null;
	}

	public int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		mUnreadMsgCount = 0;
	}

	void addMessage(EMMessage message) {
		EMMessage old = getMessage(message.getMsgId());
		if (old != null)
			mMessages.remove(old);
		else if (message.isUnread())
			mUnreadMsgCount++;
		int i = mMessages.size();
		while (i > 0 && mMessages.get(i - 1).getMsgTime() > message.getMsgTime())
			i--;
		mMessages.add(i, message);
	}
}
