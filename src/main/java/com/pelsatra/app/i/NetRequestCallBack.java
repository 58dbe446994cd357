package com.pelsatra.app.i;

import org.json.JSONObject;

/**
 * Des 定义 NetRequest 方法回调事件
 */
public interface NetRequestCallBack {
	/**
	 * 网络访问 成功 回调
	 *
	 * @param responseObj 服务器返回参数
	 * @param whatId      请求id
	 */
	void onSuccess(JSONObject responseObj, int whatId);
}
