/*
 * Stand-in for the chat SDK's notification-click listener, written for this project because the
 * SDK can't be had here.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
