/*
 * Runs the launch screen: after a two-second delay it either shows a swipeable guide of the images
 * in resid (first launch) or goes straight to the password check. The first-launch state is read
 * from MySharef in onCreate. It is recorded by takeNote only when the guide is left, through the
 * skip button or through the main button on its last page. passSetCheck decides, locally or
 * through a POST to the server, whether MainActivity starts with a setPass extra; takeIntent then
 * starts it and finishes this screen. The isStop flag set in onDestroy keeps the delayed runnable
 * from touching views once the activity is gone.
 */
package com.pelsatra.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.AppManager;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

	/**
	 * Guide pages in display order; the array length sets how many pages the pager shows and which
	 * page the main button treats as last.
	 */
	private int[] resid = new int[] { R.drawable.splash1, R.drawable.splash2 };
	@ViewInject(R.id.splash)
	private ViewPager mSplash;
	@ViewInject(R.id.splash_btn)
	private Button splash_btn;
	@ViewInject(R.id.splash_skip)
	private Button splash_skip;
	/**
	 * True until the "firstInstall" preference holds "true"; it chooses between guide and direct
	 * check, both in the runnable and in onClick.
	 */
	private boolean isFirst = true;
	private MySharef mSharef;
	private Handler handler = new Handler();
	private List<View> mSplashPage;
	private boolean passReseted;
	private String phonNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Screen size goes into static Constan fields before anything else runs, so later code can
		// read it from there.
		getScreenParams();
		initSharef();
		initSchemeData();
		// The runnable runs on this activity's thread after 2000 ms; if the activity was destroyed
		// in between, isStop makes it do nothing.
		handler.postDelayed(runnable, 2 * 1000);
	}

	private void initSchemeData() {
		Uri uridata = getIntent().getData();
		if (uridata != null) {
			// 以下分别为获取url中的参数值
			String mydata = uridata.getQueryParameter("data");
			Utils.log("openwith browser with data:" + mydata);
		}
	}

	private void initSharef() {
		mSharef = MySharef.getInstance(this);
		isFirst = getNote();
		// Written on every launch, whatever the first-launch state.
		mSharef.putDatas("isRestart", "true");
	}

	@SuppressWarnings("deprecation")
	private void getScreenParams() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Constan.mScreenHeight = outMetrics.heightPixels;
		Constan.mScreenWidth = outMetrics.widthPixels;
	}

	/*
	 * 检查是否设置密码
	 */
	private void passSetCheck() {
		// With no stored phone number the server is not asked, and MainActivity opens without any
		// extra.
		phonNum = (String) SharedPreferencesUtil.getData(this, "phonNum", "");
		if(TextUtils.isEmpty(phonNum)){
			takeIntent(null, null);
		}else{
			// The stored value comes back as an Object, so it goes through toString before
			// parsing; it defaults to false.
			passReseted = Boolean.parseBoolean(SharedPreferencesUtil.getData(this, "passReseted", false).toString());
			if (passReseted) {
				takeIntent(null, null);
			} else {
				JSONObject obj = new JSONObject();
				RequestParams requestParams = new RequestParams(); 
				HttpUtils httpUtils = new HttpUtils();
				try {
					obj.put("mobileNum", phonNum);
					// The body is a JSON object with the one field mobileNum, sent as a UTF-8
					// string.
					requestParams.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));
					httpUtils.send(HttpRequest.HttpMethod.POST,Url.getBaseUrl() + "PetMedical/user/getIsPass.do", 
					requestParams , new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String message) {
							// On a network failure only a toast is shown and the user stays on
							// this screen.
							showToast("网络连接不稳定");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Only a non-empty response is parsed; an empty one leaves the user on
							// this screen.
							String result = response.result.toString();
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject obj = new JSONObject(result);
									boolean success = obj.optBoolean("success", false);
									if (success) {
										String message = obj.optString("message", "");
										// Only success true together with message "ok" clears
										// passReseted and opens MainActivity with setPass true;
										// every other parsed reply opens it with setPass false.
										if ("ok".equals(message)) {
											SharedPreferencesUtil.saveData(SplashActivity.this, "passReseted", false);
											takeIntent("setPass", true);
											return;
										}
									}
									takeIntent("setPass", false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	@OnClick({ R.id.splash_skip, R.id.splash_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_skip:
			takeNote();
			passSetCheck();
			break;
		case R.id.splash_btn:
			// On first launch the main button leaves the guide only from its last page, which is
			// position 1 with two images; on earlier pages a tap does nothing.
			if (isFirst) {
				if (mSplash != null) {
					int currentPos = mSplash.getCurrentItem();
					if (currentPos == resid.length - 1) {
						takeNote();
						passSetCheck();
					}
				}
			} else {
				passSetCheck();
			}
			break;
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!isStop) {
				if (isFirst) {
					// Pages are plain Views with the image as background, built here and then
					// served by InstallGuide.
					mSplashPage = new ArrayList<View>();
					for (int i = 0; i < resid.length; i++) {
						View view = new View(SplashActivity.this);
						view.setBackgroundResource(resid[i]);
						mSplashPage.add(view);
					}
					mSplash.setAdapter(new InstallGuide());
				} else {
					// Returning users never see the pager.
					mSplash.setVisibility(View.GONE);
					// 判断是否设置密码
					passSetCheck();
				}
			}
		}
	};

	/**
	 * Serves the views of mSplashPage by position; isViewFromObject works because instantiateItem
	 * returns the view itself as the page key.
	 */
	private class InstallGuide extends PagerAdapter {

		@Override
		public int getCount() {
			return mSplashPage != null && mSplashPage.size() >= 0 ? mSplashPage
					.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mSplashPage.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mSplashPage.get(position));
		}
	}

	public void takeNote() {
		mSharef.putDatas("firstInstall", "true");
	}

	public boolean getNote() {
		String data = mSharef.getData("firstInstall");
		// Any value other than "true", including nothing stored yet, counts as a first launch.
		return !"true".equals(data);
	}
	
	/**
	 * key is put as a Boolean extra only when it is non-empty, so null skips it. finish removes
	 * the splash from the back stack, so Back from MainActivity does not come back here.
	 */
	public void takeIntent(String key, Boolean value){
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		if(!TextUtils.isEmpty(key)){
			intent.putExtra(key, value);
		}
		startActivity(intent);
		finish();
	}

	private boolean isStop;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The runnable reads this flag, because it is not removed from the handler.
		isStop = true;
	}

}
