/*
 * Streams a URL's body into update.apk at the root of external storage and moves a progress dialog
 * forward by the bytes written.
 */
package com.pelsatra.app.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到外部存储，阻塞调用，须在后台线程使用
 */
public class DownloadManager {

	/** 下载path到外部存储的 update.apk，下载中更新pd的进度 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The maximum is the server's declared length, so progress counts bytes and reaches the
		// maximum when the whole body has been read.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		// Opening the stream replaces any earlier update.apk at this path.
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
