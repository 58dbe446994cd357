// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a thread pool shared by all instances and tells the callback, on the main
 * thread, onStart, then onSuccess or onFailure (connect/read error, or HTTP status 300 or more).
 */
public class HttpUtils {

	private static ExecutorService pool;
	private static int poolSize = 3;

	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;

	public HttpUtils() {
	}

	/** Uses timeout (ms) both to connect and to read. */
	public HttpUtils(int timeout) {
		connectTimeout = soTimeout = timeout;
	}

	/**
	 * Returns nothing in this stub; the xUtils config methods return the HttpUtils, for chaining.
	 */
	public void configTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** How many requests (of all instances) run at once; the requests already queued still run. */
	public void configRequestThreadPoolSize(int size) {
		synchronized (HttpUtils.class) {
			if (pool != null && size != poolSize) {
				pool.shutdown();
				pool = null;
			}
			poolSize = size;
		}
	}

	/** Sends the request; the result is the response body as text. */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		// No handle comes back in this stub; in xUtils, send and download return an HttpHandler
		// that can cancel the request.
		run(callBack, main -> {
			HttpURLConnection conn = connect(method, url, params, 0);
			try (InputStream in = conn.getInputStream()) {
				return (T) new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
	}

	/**
	 * Writes the response body to target and hands the file back as the result. autoResume appends
	 * to a part already there (asking for the rest by Range); autoRename names the file as the
	 * server's Content-Disposition says, in target's folder.
	 */
	public void download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		run(callBack, main -> {
			File file = new File(target);
			long from = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = connect(method, url, params, from);
			String disposition = conn.getHeaderField("Content-Disposition");
			if (autoRename && disposition != null && disposition.contains("filename=")) {
				file = new File(file.getParentFile(), disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", ""));
			}
			file.getParentFile().mkdirs();
			boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? from : 0;
			long total = current + conn.getContentLengthLong();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					final long done = current += n;
					// Posts after every chunk read, unlike xUtils, which holds onLoading back to
					// the callback's rate unless forced.
					main.post(() -> callBack.onLoading(total, done, false));
				}
			}
			return file;
		});
	}

	private interface Work<T> {
		T run(Handler main) throws Exception;
	}

	private static <T> void run(RequestCallBack<T> callBack, Work<T> work) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		pool().execute(() -> {
			try {
				T result = work.run(main);
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (Exception e) {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		});
	}

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(poolSize, r -> {
				Thread thread = new Thread(r, "HttpUtils");
				thread.setDaemon(true);
				return thread;
			});
		}
		return pool;
	}

	/** Opens the request (POST sends the body entity with its content type) and checks the status. */
	private HttpURLConnection connect(HttpMethod method, String url, RequestParams params, long from) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(soTimeout);
		conn.setRequestMethod(method.name());
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		HttpEntity entity = params == null ? null : params.getBodyEntity();
		if (method == HttpMethod.POST && entity != null) {
			conn.setDoOutput(true);
			if (entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			try (OutputStream out = conn.getOutputStream()) {
				entity.writeTo(out);
			}
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			conn.disconnect();
			throw new HttpException(code);
		}
		return conn;
	}
}
