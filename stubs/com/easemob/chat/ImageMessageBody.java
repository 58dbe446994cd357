/*
 * Stand-in for the chat SDK's image body, written for this project because the SDK can't be had
 * here.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private String mThumbnailUrl;
	private String mThumbnailSecret;

	public ImageMessageBody() {
	}

	public ImageMessageBody(File image) {
		super(image);
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailSecret() {
		return mThumbnailSecret;
	}

	public void setThumbnailSecret(String thumbnailSecret) {
		mThumbnailSecret = thumbnailSecret;
	}
}
