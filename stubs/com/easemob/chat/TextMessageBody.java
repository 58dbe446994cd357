/*
 * Stand-in for the chat SDK's text body, written for this project because the SDK can't be had here.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
