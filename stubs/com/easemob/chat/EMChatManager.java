/*
 * Stand-in for the chat SDK's client, written for this project because the SDK can't be had here
 * (the chat server is not rebuilt either). It keeps the client's state in this process:
 * - login(user, password, callback) succeeds for a non-empty user and password (the chat account
 *   that login.do hands out) and fails with onError otherwise; logout() ends it. isConnected()
 *   and EMChat.isLoggedIn() tell whether a user is logged in. Callbacks run on the caller's thread.
 * - each account has its own conversations, one per other user, with the messages sent to, received
 *   from or imported for that user.
 * What the server would push is handed in by a test, or by a try, through two hooks:
 * - receiveMessage(context, message), for a message made with EMMessage.createReceiveMessage(type)
 *   and given its sender with setFrom. A chat message is kept, unread, in the conversation of its
 *   sender, and the new-message broadcast goes out with the extras "msgid" and "from". A message
 *   of Type.CMD is not kept: the cmd broadcast carries it as the Parcelable extra "message".
 * - receiveAck(context, from, msgId): the ack broadcast (extras "msgid", "from") telling that from
 *   has read the message msgId.
 * The broadcasts are ordered, so the receivers' priorities hold.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final EMChatOptions mChatOptions = new EMChatOptions();
	private final Map<String, Map<String, EMConversation>> mAccounts = new HashMap<String, Map<String, EMConversation>>();
	private String mCurrentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public EMChatOptions getChatOptions() {
		return mChatOptions;
	}

	/**
	 * No chat server checks the pair here: any non-empty user and password log in, where the real
	 * client has the server verify the password.
	 */
	public void login(String user, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		mCurrentUser = user;
		callback.onSuccess();
	}

	public void logout() {
		mCurrentUser = null;
	}

	public boolean isConnected() {
		return mCurrentUser != null;
	}

	String getCurrentUser() {
		return mCurrentUser;
	}

	/** The conversations stay in memory for the whole process, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String username) {
		Map<String, EMConversation> conversations = conversations();
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public void deleteConversation(String username) {
		conversations().remove(username);
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations().values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null)
				return message;
		}
		return null;
	}

	/** Keeps the message in its conversation; the stand-in has no other store, so it always does. */
	public void importMessage(EMMessage message, boolean addToConversation) {
		getConversation(message.getConversationUser()).addMessage(message);
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (!isConnected()) {
			callback.onError(-1, "未登录");
			return;
		}
		getConversation(message.getConversationUser()).addMessage(message);
		callback.onSuccess();
	}

	public void receiveMessage(Context context, EMMessage message) {
		Intent intent;
		if (message.getType() == EMMessage.Type.CMD) {
			intent = new Intent(getCmdMessageBroadcastAction()).putExtra("message", message);
		} else {
			getConversation(message.getConversationUser()).addMessage(message);
			intent = new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.getMsgId())
					.putExtra("from", message.getFrom());
		}
		context.sendOrderedBroadcast(intent, null);
	}

	public void receiveAck(Context context, String from, String msgId) {
		context.sendOrderedBroadcast(new Intent(getAckMessageBroadcastAction()).putExtra("msgid", msgId)
				.putExtra("from", from), null);
	}

	private Map<String, EMConversation> conversations() {
		String account = mCurrentUser == null ? "" : mCurrentUser;
		Map<String, EMConversation> conversations = mAccounts.get(account);
		if (conversations == null) {
			conversations = new HashMap<String, EMConversation>();
			mAccounts.put(account, conversations);
		}
		return conversations;
	}
}
