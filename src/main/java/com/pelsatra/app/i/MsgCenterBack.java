package com.pelsatra.app.i;

import com.pelsatra.app.entity.MsgCenterBean;

import java.util.List;

/**
 * Reports the chosen key and state together with the current message list.
 */
public interface MsgCenterBack {
	void onSelect(String key, int state, List<MsgCenterBean> mCollections);
}
