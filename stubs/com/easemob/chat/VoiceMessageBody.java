/*
 * Stand-in for the chat SDK's voice body, written for this project because the SDK can't be had
 * here. The length is in seconds.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int mLength;

	public VoiceMessageBody(File voice, int length) {
		super(voice);
		mLength = length;
	}

	public int getLength() {
		return mLength;
	}
}
