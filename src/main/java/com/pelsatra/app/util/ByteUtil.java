/*
 * Sends the JSON body by POST and reads the whole reply into a byte array on the calling thread,
 * waiting up to 15 s to connect and 15 s per read. Any exception is printed and gives null,
 * including the one getInputStream throws for an HTTP error status.
 */
package com.pelsatra.app.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求图片数据（如找回密码的图片验证码），在后台线程调用
 */
public class ByteUtil {

	/** POST JSON请求体，返回回复的字节；失败时为null */
	public static byte[] getDrawByteArray(String url, JSONObject obj) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(obj.toString().getBytes("utf-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
