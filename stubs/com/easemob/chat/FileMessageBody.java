/*
 * Stand-in for the chat SDK's file body (the file's name, local path, server URL and secret),
 * written for this project because the SDK can't be had here.
 */
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	private String mFileName;
	private String mLocalUrl;
	private String mRemoteUrl;
	private String mSecret;

	FileMessageBody() {
	}

	FileMessageBody(File file) {
		mFileName = file.getName();
		mLocalUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getLocalUrl() {
		return mLocalUrl;
	}

	public void setLocalUrl(String localUrl) {
		mLocalUrl = localUrl;
	}

	public String getRemoteUrl() {
		return mRemoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		mRemoteUrl = remoteUrl;
	}

	public String getSecret() {
		return mSecret;
	}

	public void setSecret(String secret) {
		mSecret = secret;
	}
}
