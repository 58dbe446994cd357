package com.pelsatra.app.i;

import com.pelsatra.app.entity.MsgCenterBean;

import java.util.List;

/**
 * Reports the tag and position of the tapped message together with the current message list.
 */
public interface MsgCenterBack {
	void onSelect(String tag, int position, List<MsgCenterBean> messages);
}
