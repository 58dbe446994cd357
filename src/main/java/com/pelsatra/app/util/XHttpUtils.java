/*
 * Wraps xUtils for two jobs: posting a JSON body and handing the server's data object to a
 * callback, and loading an image into an ImageView with memory and disk caching. send records its
 * arguments in static fields and builds a fresh HttpUtils per call. display builds a fresh
 * BitmapUtils on every call from mContext, so it uses whatever context the most recent send
 * stored.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelsatra.app.R;
import com.pelsatra.app.i.NetRequestCallBack;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON POST requests and displays images. Each response goes to the callback, flag, context
 * and messages of the send call that made its request; the static context is kept for display.
 */
public  class XHttpUtils {


	private static NetRequestCallBack mCallBack;
	private static Context mContext;
	private static int mFlag;
	private static String mErrorInfo,mLoadInfo;
	/**
	 * Both timeouts are eight seconds and up to three requests run at once in this call's pool. A
	 * response is handled only when its body is non-empty and parses as JSON: success true passes
	 * the data object, or null when absent, together with flag to callBack; otherwise a non-empty
	 * message is shown as a toast.
	 */
	public static void send(final Context context,String url,JSONObject js,final String loadTips,final String errorInfo,final int flag,final NetRequestCallBack callBack){
		mContext=context;
		mErrorInfo=errorInfo;
		mLoadInfo=loadTips;
		mCallBack=callBack;
		mFlag=flag;
		HttpUtils httpUtils=new HttpUtils();
		
		RequestParams requestParams=new RequestParams();
		httpUtils.configSoTimeout(8*1000);
		httpUtils.configTimeout(8*1000);
		httpUtils.configRequestThreadPoolSize(3);
		
		String params="";
		try {
			if(js!=null){
				params=js.toString();
			}
			// When js is null, the body is empty.
			requestParams.setBodyEntity(new StringEntity(params, "utf-8"));

			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,  new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					closeLoading();
					String result=responseInfo.result.toString();
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject obj=new JSONObject(result);
							
							boolean success=obj.optBoolean("success", false);
							String message=obj.optString("message", "");
							if(success){
								callBack.onSuccess(obj.optJSONObject("data"), flag);
							}
							else {
								if(!TextUtils.isEmpty(message)) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						
					
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					closeLoading();
					
						// Network errors and timeouts show errorInfo; callBack is not invoked on
						// this path.
						Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
				}
				private void closeLoading(){
							
				}
			});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		
		
	}
	public static void display(String url , ImageView view){
		
		// The memory cache gets an eighth of the heap limit, for example 8 MB when maxMemory is 64
		// MB. Because a new BitmapUtils is built per call, these settings apply to this display
		// only.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext, null, (int)  (Runtime.getRuntime().maxMemory()/8)   , 4096);  
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDiskCacheEnabled(true);  //磁盘缓存可用  
		bitmapUtils.configMemoryCacheEnabled(true);//内存缓存可用  
		bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());  
		bitmapUtils.configDefaultReadTimeout(5 * 1000);//读取超时为5秒  
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);//加载时显示的默认图片  
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);//加载失败时显示的默认图片  
		bitmapUtils.configDefaultConnectTimeout(8 * 1000);//连接超时为8秒  
		BitmapDisplayConfig config = new BitmapDisplayConfig();  
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×1000 image takes
		// about 2 MB rather than 4 MB.
		config.setBitmapConfig(Bitmap.Config.RGB_565);//一个bitmap使用的字节数比较少，但对清晰度有影响  
		bitmapUtils.configDefaultDisplayConfig(config);  
		// 5 * 1000 ms is five seconds, so cached entries expire shortly after they are stored.
		bitmapUtils.configDefaultCacheExpiry(5 * 1000);//缓存有效时间  
		bitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
			
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadStarted(View container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoading(View container, String uri,
					BitmapDisplayConfig config, long total, long current) {
				super.onLoading(container, uri, config, total, current);
			}
			
			
		});  
	}
}
