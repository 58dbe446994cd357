/*
 * Stand-in for the chat SDK's message, written for this project because the SDK can't be had here.
 * A send message starts from the logged-in user, a receive message to that user and unread; both
 * get a fresh id and the current time. A message goes into an Intent as a Parcelable that carries
 * its id: the stand-in remembers each message it writes out, so reading it back gives that message.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat
	}

	private static final Map<String, EMMessage> WRITTEN = new HashMap<String, EMMessage>();

	private final Type mType;
	private final boolean mSend;
	private MessageBody mBody;
	private String mFrom;
	private String mTo;
	private String mMsgId = UUID.randomUUID().toString();
	private long mMsgTime = System.currentTimeMillis();
	private ChatType mChatType = ChatType.Chat;
	private boolean mAcked;
	private boolean mUnread;
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	private EMMessage(Type type, boolean send) {
		mType = type;
		mSend = send;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, true);
		message.mFrom = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, false);
		message.mTo = EMChatManager.getInstance().getCurrentUser();
		message.mUnread = true;
		return message;
	}

	/** The other user of a message: the receiver of a sent one, the sender of a received one. */
	String getConversationUser() {
		return mSend ? mTo : mFrom;
	}

	public Type getType() {
		return mType;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		mTo = to;
	}

	/** The user the message goes to. */
	public void setReceipt(String to) {
		mTo = to;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public void setMsgTime(long msgTime) {
		mMsgTime = msgTime;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public boolean isAcked() {
		return mAcked;
	}

	public void setAcked(boolean acked) {
		mAcked = acked;
	}

	public boolean isUnread() {
		return mUnread;
	}

	public void setUnread(boolean unread) {
		mUnread = unread;
	}

	public void setAttribute(String key, int value) {
		mAttributes.put(key, value);
	}

	public void setAttribute(String key, String value) {
		mAttributes.put(key, value);
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object value = mAttributes.get(key);
		if (!(value instanceof Integer))
			throw new EaseMobException("no int attribute " + key);
		return (Integer) value;
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object value = mAttributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = mAttributes.get(key);
		if (!(value instanceof String))
			throw new EaseMobException("no string attribute " + key);
		return (String) value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = mAttributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		synchronized (WRITTEN) {
			WRITTEN.put(mMsgId, this);
		}
		dest.writeString(mMsgId);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			synchronized (WRITTEN) {
				return WRITTEN.get(source.readString());
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
