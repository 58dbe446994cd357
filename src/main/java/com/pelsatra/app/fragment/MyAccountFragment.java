/*
 * Shows the account page: the phone number and avatar when logged in, or a default avatar and a
 * login prompt otherwise. initData picks the avatar source in order: the in-memory bitmap on
 * Constan.photo, then the cached URL in the static headImg, and only then a network request whose
 * callback stores the URL and posts to the handler. Tapping the avatar opens photo selection, or
 * switches to the login page when logged out. The chosen picture comes back through setPhoto,
 * which shows it at once and uploads it on a background thread. The handler refreshes the
 * unread-question badge from MainActivity's count, whatever message it receives.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.CameraUtil;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.ElnPublicTool;
import com.pelsatra.app.util.FormFile;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment {
	@ViewInject(R.id.myaccount_photo)
	private CircleImageView myaccount_photo;// 头像
	@ViewInject(R.id.myaccount_myquestionnum_tv)
	private TextView myaccount_myquestionnum_tv;
	@ViewInject(R.id.myaccount_me_tv)
	private TextView myaccount_me_tv;
	private boolean isLogin;
	/**
	 * The upload task reads the file from this field rather than taking it as an argument, so it
	 * uploads whichever file setPhoto stored last.
	 */
	private File imgfile;
	private String phonNum;
	private String authorization;
	/**
	 * Static so the avatar URL carries across instances of this fragment; it is set by the info
	 * request or a successful upload, and cleared on logout in initData.
	 */
	private static String headImg;

	public MyAccountFragment() {
		leftVisibility = View.INVISIBLE;
		leftCityNameVisiable=View.GONE;
		leftCityImgVisiable=View.GONE;
		title = "";
		right1Visibility = View.INVISIBLE;
		right2Visibility = View.INVISIBLE;
		right2TVVisibility = View.INVISIBLE;
		msgNum = "1";
		commitVisibility = View.INVISIBLE;
		headVisibility = View.GONE;
		bottomVisibility = View.VISIBLE;
		// 底部
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_unselect;
		myImg = R.drawable.myaccount_select;

		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.black;
		mytvcolor = R.color.blue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_myaccount;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// Both values default to the empty string when nothing is stored, and they are sent as is
		// in the info request body.
		phonNum = (String) SharedPreferencesUtil.getData(getActivity(), "phonNum", "");
		authorization = (String) SharedPreferencesUtil.getData(getActivity(), "authorization", "");
		isLogin = ((MainActivity) getActivity()).islogin();
		// The click listener is set whether or not the user is logged in, because the listener
		// rechecks login on each tap.
		myaccount_photo.setOnClickListener(photoListener);
		if (isLogin) {// 已经登录
			myaccount_me_tv.setText(phonNum);
			// A bitmap already held in memory wins, so a picture picked in this session shows
			// without any network call.
			if (Constan.photo != null) {
				myaccount_photo.setImageBitmap(Constan.photo);
			} else {
				if (!TextUtils.isEmpty(headImg)) {
					ImageLoader.getInstance().displayImage(headImg, myaccount_photo, Constan.mLoadOptions);
				} else {
					getAllMyInfosNet();
				}
			}
		} else {// 未登录
			// Clears the shared bitmap and URL so a previous user's picture is not shown after logout.
			Constan.photo = null;
			headImg = null;
			myaccount_me_tv.setText("登录/注册");
			myaccount_photo.setImageResource(R.drawable.default_avatar);// 未登录就设置默认头像
		}
		((MainActivity) getActivity()).hideKeyboard();// 隐藏软键盘避免获取到焦点的时候自动弹出软键盘
	}

	/**
	 * 查看个人账户
	 */
	private void getAllMyInfosNet() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", phonNum);
			obj.put("authorization", authorization);
			Utils.log("查看个人账户嘻嘻你：" + obj.toString());
			NetCallbackI netCallbackI = new getAllMyInfosNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "uvet/mine/mine_getAllMyInfos.action", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看个人账户回调
	 */
	class getAllMyInfosNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			if (jsonObj != null) {
				try {
					// optInt yields -1 when the field is missing or not numeric, so only an
					// explicit 1 counts as success.
					int result = jsonObj.optInt("result", -1);
					if (1 == result) {// 接口返回数据正常否则异常，目前只取头像
						// getString throws when headImg is absent; control then lands in the
						// catch, which skips the save and the handler message.
						headImg = jsonObj.getString("headImg");
						if (!TextUtils.isEmpty(headImg)) {
							ImageLoader.getInstance().displayImage(headImg, myaccount_photo, Constan.mLoadOptions);
						}
						// The URL is saved under mylogo even when it is empty.
						SharedPreferencesUtil.saveData(getActivity(), "mylogo", headImg);
						// Message 0 triggers the handler's badge refresh; the handler does not
						// look at the message's what value.
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void afterFailure() {
		}
	}

	/**
	 * Runs on a worker thread from UploadHeadImgThread and posts the image as a form file named
	 * image, together with the user id. Success needs a response with success true and a data
	 * object carrying headImg. An empty or other response reaches the failure toast, and an
	 * exception is only printed.
	 */
	public void uploadFile(File imageFile) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String userId = SharedPreferencesUtil.getData(getActivity(), "phonNum", "").toString();
			
			params.put("userid", userId);
			FormFile formfile = new FormFile(imageFile.getName(), imageFile, "image", "application/octet-stream");
			String url = Url.getBaseUrl() + "PetMedical/user/uploadHeadImg.do";
			ElnPublicTool elnpublictool = new ElnPublicTool(getActivity());
			String result=elnpublictool.getFileData(url, params, formfile);
			if(!TextUtils.isEmpty(result)){
				JSONObject resultObj = new JSONObject(result);
				if(resultObj != null){
					boolean success = resultObj.optBoolean("success", false);
					if(success){
						String data = resultObj.optString("data", "");
						// data is first read as a string only to test that it is non-empty; the
						// object form is then read to get headImg.
						if(!TextUtils.isEmpty(data)){
							JSONObject dataObj = resultObj.optJSONObject("data");
							if(dataObj != null){
								headImg = dataObj.optString("headImg", "");
								SharedPreferencesUtil.saveData(getActivity(), "mylogo", headImg);
								ImageLoader.getInstance().displayImage(headImg, myaccount_photo, Constan.mLoadOptions);
								// Returning here is what skips the failure toast below.
								return;
							}
						}
					}
				}
			}
			showToast("提交失败");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置头像 **/
	public void setPhoto(File file, Bitmap bitmap) {
		// Keeping the bitmap on Constan.photo lets initData show it later without a network call.
		Constan.photo = bitmap;
		imgfile=file;
		// A new pool is created on each call and the upload task is submitted to it; the Thread
		// subclass is used only as a Runnable here.
		ExecutorService executorService = Executors.newFixedThreadPool(5);  
		executorService.submit(new UploadHeadImgThread());
		// When the view has not been injected, the avatar view is looked up in the activity's
		// layout instead.
		if (myaccount_photo == null) {
			myaccount_photo = (CircleImageView) getActivity().findViewById(R.id.myaccount_photo);

		}
		myaccount_photo.setImageBitmap(bitmap);
	}

	class UploadHeadImgThread extends Thread {
		@Override
		public void run() {
			uploadFile(imgfile);
			Message msg=handler.obtainMessage();
			// what is set to 2, but the handler reacts the same way to any value and only
			// refreshes the badge.
			msg.what=2;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 头像
				if (Constan.photo != null) {
					myaccount_photo.setImageBitmap(Constan.photo);
				}
			}
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any non-zero unread count shows the badge; zero hides it. A message that arrives
			// after the fragment is detached, such as the upload's, is dropped.
			if (!isAdded()) return;
			// For example, a count of 3 takes the default branch, while 0 takes the first.
			switch (((MainActivity) getActivity()).getUnreadCount()) {
			case 0:
				myaccount_myquestionnum_tv.setVisibility(View.INVISIBLE);
				break;

			default:
				myaccount_myquestionnum_tv.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/** 头像点击监听 */
	View.OnClickListener photoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((MainActivity) getActivity()).islogin()) {// 已经登录
				CameraUtil.openPhotoSelect(getActivity());
			} else {// 未登录
				// Records, as a plain string in shared Constan state, which page sent the user to
				// the login page.
				Constan.from="MyAccountFragment";
				((MainActivity) getActivity()).replaceFragment(new LoginFragment());// 更换页面
			}
		}
	};

}
