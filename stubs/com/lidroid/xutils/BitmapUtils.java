// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images (an http URL, or else a local file path) in views: an ImageView gets it as its image,
 * another view as its background. Loads run on a thread pool shared by all instances, through a
 * memory cache and a disk cache (files named by MD5 of the URL, newest kept up to the disk cache
 * size); entries older than the cache expiry are loaded again. The loading image shows meanwhile,
 * the failed image if the load fails. A view given a new URL before the old one loaded shows only
 * the new one.
 */
public class BitmapUtils {

	private static ExecutorService pool;
	private static int poolSize = 3;

	private final Context context;
	private final LruCache<String, Pair<Bitmap, Long>> memoryCache;
	private final File diskCacheDir;
	private final long diskCacheSize;
	private final Map<View, String> wanted = new WeakHashMap<>();
	private final List<Runnable> held = new ArrayList<>();
	private boolean paused;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
	private int connectTimeout = 15 * 1000;
	private int readTimeout = 15 * 1000;
	private int loadingImage;
	private int loadFailedImage;
	private BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private long cacheExpiry = 30L * 24 * 60 * 60 * 1000;

	public BitmapUtils(Context context) {
		this(context, null, (int) (Runtime.getRuntime().maxMemory() / 8), 50 * 1024 * 1024);
	}

	/** diskCachePath null means the app's cache folder; the sizes are in bytes. */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context;
		this.diskCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
		this.diskCacheSize = diskCacheSize;
		memoryCache = new LruCache<String, Pair<Bitmap, Long>>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Pair<Bitmap, Long> value) {
				return value.first.getByteCount();
			}
		};
	}

	/** How many images (of all instances) load at once; the loads already queued still run. */
	public void configThreadPoolSize(int size) {
		synchronized (BitmapUtils.class) {
			if (pool != null && size != poolSize) {
				pool.shutdown();
				pool = null;
			}
			poolSize = size;
		}
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
		fileNameGenerator = generator;
	}

	public void configDefaultConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configDefaultReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		displayConfig = config;
	}

	/** How long (ms) a cached image is used before it is loaded again. */
	public void configDefaultCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public void display(View container, String uri) {
		display(container, uri, null);
	}

	/** Loads the image; a callback, if given, shows the result itself. Call on the main thread. */
	public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
		final BitmapLoadCallBack<T> back = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				show(container, new BitmapDrawable(context.getResources(), bitmap));
			}

			@Override
			public void onLoadFailed(T container, String uri, Drawable drawable) {
				show(container, drawable);
			}
		};
		wanted.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			back.onLoadFailed(container, uri, drawable(loadFailedImage));
			return;
		}
		Pair<Bitmap, Long> cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
		if (cached != null && System.currentTimeMillis() - cached.second < cacheExpiry) {
			back.onLoadCompleted(container, uri, cached.first, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		show(container, drawable(loadingImage));
		back.onLoadStarted(container, uri, displayConfig);
		final Handler main = new Handler(Looper.getMainLooper());
		final BitmapDisplayConfig config = displayConfig;
		Runnable task = () -> {
			File file = diskCacheEnabled && uri.startsWith("http") ? new File(diskCacheDir, fileNameGenerator.generate(uri)) : null;
			boolean onDisk = file != null && System.currentTimeMillis() - file.lastModified() < cacheExpiry && file.exists();
			Bitmap loaded = null;
			try {
				loaded = load(uri, file, onDisk, config);
			} catch (Exception e) {
				// the failed image shows
			}
			final Bitmap bitmap = loaded;
			main.post(() -> {
				if (!uri.equals(wanted.get(container))) {
					return;
				}
				wanted.remove(container);
				if (bitmap == null) {
					back.onLoadFailed(container, uri, drawable(loadFailedImage));
					return;
				}
				if (memoryCacheEnabled) {
					memoryCache.put(uri, Pair.create(bitmap, System.currentTimeMillis()));
				}
				back.onLoadCompleted(container, uri, bitmap, config, onDisk ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI);
			});
		};
		if (paused) {
			held.add(task);
		} else {
			pool().execute(task);
		}
	}

	/** Holds back the loads not yet started (PauseOnScrollListener). */
	public void pauseTasks() {
		paused = true;
	}

	/** Starts the loads held back. */
	public void resumeTasks() {
		paused = false;
		for (Runnable task : held) {
			pool().execute(task);
		}
		held.clear();
	}

	/** Decodes the local file, the disk-cache file, or the URL's body (keeping it in the disk cache). */
	private Bitmap load(String uri, File file, boolean onDisk, BitmapDisplayConfig config) throws Exception {
		// Decodes at full size, taking only the bitmap config from the display config; xUtils
		// scales the bitmap down to the config's maximum size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config.getBitmapConfig();
		// Any URI not starting with "http" is decoded as a file path here; xUtils also reads URIs
		// starting with "assets/" from the app's assets.
		if (!uri.startsWith("http")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		byte[] bytes;
		if (onDisk) {
			bytes = Files.readAllBytes(file.toPath());
		} else {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (conn.getResponseCode() >= 300) {
				conn.disconnect();
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				bytes = in.readAllBytes();
			}
			if (file != null) {
				diskCacheDir.mkdirs();
				Files.write(file.toPath(), bytes);
				trimDiskCache();
			}
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/** Deletes the oldest files past the disk cache size. */
	private void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		long total = 0;
		for (File file : files) {
			if ((total += file.length()) > diskCacheSize) {
				file.delete();
			}
		}
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getDrawable(resId);
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(poolSize, r -> {
				Thread thread = new Thread(r, "BitmapUtils");
				thread.setDaemon(true);
				return thread;
			});
		}
		return pool;
	}
}
