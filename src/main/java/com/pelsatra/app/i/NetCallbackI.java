package com.pelsatra.app.i;

import org.json.JSONObject;

/**
 * Des 网络请求回调接口
 */
public interface NetCallbackI {
	/**
	 * @des 请求网络解析成功回调
	 * @param jsonObj
	 */
	public void jsonParse(JSONObject jsonObj);

	/**
	 * @des 请求失败后处理方法
	 */
	public void afterFailure();
}
