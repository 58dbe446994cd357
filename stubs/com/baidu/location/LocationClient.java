/*
 * Stand-in for the Baidu location client, written for this project because the location SDK can't
 * be had here. There is no positioning: after start() the client reports once, on the main looper,
 * to the registered listeners, the place that the system property "pelsatra.location" gives as
 * "latitude,longitude,city" (by default "30.2741,120.1551,杭州市"). The options shape a real fix
 * only, so they are taken and not used.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted)
					return;
				String[] place = System.getProperty("pelsatra.location", "30.2741,120.1551,杭州市").split(",");
				BDLocation location = new BDLocation(Double.parseDouble(place[0]), Double.parseDouble(place[1]), place[2]);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
