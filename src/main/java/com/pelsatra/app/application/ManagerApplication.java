/*
 * Starts app-wide services when the process starts: onCreate records the singleton, sets up the
 * image loader with default settings, then starts a location client. The client's listener writes
 * each fix into the static HeaderArg coordinates and the Constan city fields, which other code
 * reads. Those coordinates stay at 0.0 until the first fix arrives. logout signs out of the chat
 * manager, then reports success to an optional callback.
 */
package com.pelsatra.app.application;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.Constan;

/**
 * 应用入口：初始化图片加载并开始定位（聊天SDK的替代品无需初始化）
 */
public class ManagerApplication extends Application {

	/**
	 * Set in onCreate; null before the Application object is created.
	 */
	private static ManagerApplication instance;
	private LocationClient mLocationClient;

	/** 定位结果，附近医院和医生的请求使用 */
	public static class HeaderArg {
		public static double Lat;
		public static double Lon;
	}

	public static ManagerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startLocation();
	}

	private void startLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				HeaderArg.Lat = location.getLatitude();
				HeaderArg.Lon = location.getLongitude();
				// Always overwrites the current city. myLocation follows the fix only when no
				// choice is stored under mLocalSelected, which MyLocalFragment writes.
				Constan.mCurrentCity = location.getCity();
				// 没有选过城市时使用定位到的城市
				if (TextUtils.isEmpty(MySharef.getInstance(ManagerApplication.this).getData("mLocalSelected"))) {
					Constan.myLocation = location.getCity();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// Fixes come back in GCJ-02, so HeaderArg holds GCJ-02 values.
		option.setCoorType("gcj02");
		// The scan span is in milliseconds, so 3000000 asks for a fix about every 50 minutes.
		option.setScanSpan(3000000);
		// getCity in the listener depends on address results being requested.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/** 退出聊天账号，callback可为null */
	public void logout(EMCallBack callback) {
		// The result is not checked: onSuccess runs as soon as logout returns, and onError is
		// never called here.
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
