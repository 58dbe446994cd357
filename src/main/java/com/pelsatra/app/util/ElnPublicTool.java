/*
 * Sends a multipart/form-data POST built by hand. Each non-null text field becomes one part, an
 * optional FormFile is streamed as a file part, and a closing boundary ends the body. The reply
 * body is read back as UTF-8 text only when the status is 200.
 */
package com.pelsatra.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 表单提交（字段和一个文件），阻塞调用，须在后台线程使用
 */
public class ElnPublicTool {

	/**
	 * Marks the edges of the parts in the body, so it must not occur inside any field value or
	 * file content.
	 */
	private static final String BOUNDARY = "----PelsatraFormBoundary7MA4YWxk";

	public ElnPublicTool(Context context) {
	}

	/**
	 * POST params 和 file（可为null），返回服务器回复的文字；回复码不是200时为空串
	 */
	public String getFileData(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Getting the output stream connects and commits the headers, so the content type has to
		// be set before this line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are skipped rather than sent as the text null.
			if (entry.getValue() == null) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("utf-8"));
		}
		if (file != null) {
			// The part header gives the field name, the filename and the content type, then a
			// blank line comes before the raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
					+ "\"; filename=\"" + file.getFilename() + "\"\r\nContent-Type: " + file.getContentType()
					+ "\r\n\r\n").getBytes("utf-8"));
			InputStream in = new FileInputStream(file.getFile());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// A CRLF ends the file part so that the closing boundary starts on its own line.
			out.write("\r\n".getBytes());
		}
		// The trailing -- marks the final boundary that ends the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		out.close();
		// getResponseCode sends the request and waits for the reply; any status other than 200
		// gives an empty string rather than an exception.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return result.toString("utf-8");
	}
}
