/*
 * Callback handed an EMMessage through onOk.
 */
package com.pelsatra.app.listener;

import com.easemob.chat.EMMessage;

public interface onMsgReceiverListener {
    void onOk(EMMessage insertMessage);
}
