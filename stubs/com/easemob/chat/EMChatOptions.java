/*
 * Stand-in for the chat SDK's options, written for this project because the SDK can't be had here.
 * The stand-in shows no notifications of its own, so the options are only kept.
 */
package com.easemob.chat;

public class EMChatOptions {
	private boolean mRequireAck;
	private boolean mRequireDeliveryAck;
	private boolean mNoticedByVibrate = true;
	private boolean mNoticeBySound = true;
	private OnMessageNotifyListener mNotifyListener;
	private OnNotificationClickListener mNotificationClickListener;

	public void setRequireAck(boolean requireAck) {
		mRequireAck = requireAck;
	}

	public void setRequireDeliveryAck(boolean requireDeliveryAck) {
		mRequireDeliveryAck = requireDeliveryAck;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		mNoticedByVibrate = noticedByVibrate;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		mNoticeBySound = noticeBySound;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		mNotifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		mNotificationClickListener = listener;
	}
}
