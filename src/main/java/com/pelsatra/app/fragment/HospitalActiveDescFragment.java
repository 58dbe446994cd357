/*
 * Shows the details of one hospital discount activity and lets a logged-in user claim it. After
 * the view is inflated and its fields injected, initData reads the activity id, hospital id and
 * share URL from the arguments and posts a detail request. The netCallBack reply is parsed into
 * mActiveDesc, which fills the views and the adapter listing users who hold the coupon. Tapping
 * the claim button checks for a stored phone number and the activity status, then posts a claim
 * request whose reply netGetBack handles. takeShare reads mActiveDesc and shareUrl, so it does
 * nothing until a detail reply has been parsed.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.HospitalActiveDescAdapter;
import com.pelsatra.app.entity.HospitalActiveDList;
import com.pelsatra.app.entity.HospitalActiveDesc;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.FormatUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.view.HospitalActivDescList;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动描述
 */
public class HospitalActiveDescFragment extends BaseFragment {
	@ViewInject(R.id.hospital_active_desc_pic)
	private ImageView mCouponPic;

	@ViewInject(R.id.hospital_coupon_desc_name)
	private TextView mCouponName;

	@ViewInject(R.id.hospital_coupon_desc_info)
	private TextView mCouponDescInfo;

	@ViewInject(R.id.hospital_coupon_desc_rate)
	private TextView mCouponRate;

	@ViewInject(R.id.hosoiptal_coupon_desc_time)
	private TextView mCouponTime;

	@ViewInject(R.id.hosoiptal_coupon_desc_count)
	private TextView mCouponCount;

	@ViewInject(R.id.hospital_get_coupon)
	private TextView mCouponBtnGet;

	@ViewInject(R.id.hospital_coupon_desc_label_f)
	private TextView mCouponBtnFree;

	@ViewInject(R.id.hospital_coupon_desc_label_s)
	private TextView mCouponBtnTime;

	@ViewInject(R.id.active_desc_ruleinfo)
	private TextView mRuleInfo;

	@ViewInject(R.id.hosoiptal_coupon_desc_list)
	private HospitalActivDescList mActiveList;

	private String shareUrl;

	private int activeID;

	private int mHospitalID;

	private HospitalActiveDescAdapter mAdapter;

	private HospitalActiveDesc mActiveDesc;

	/**
	 * Sets the toolbar fields of the base class. A hospital name longer than 8 characters keeps
	 * its first 7 characters plus "...", so a 10-character name shows as 7 characters and the
	 * ellipsis. A name of exactly 8 characters is kept whole.
	 */
	public HospitalActiveDescFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		leftSpitVisibility = View.GONE;
		title = Constan.hospitalName;
		if (!TextUtils.isEmpty(title))
			if (title.length() > 8)
				title = title.substring(0, 7) + "...";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.VISIBLE;
		msgNum = "1";
		commitVisibility = View.GONE;
		bottomVisibility = View.GONE;
		msgCenterVisibility = View.GONE;
		right2TVVisibility = View.INVISIBLE;
		mActiveLinkVisiable = View.VISIBLE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutId is assigned before the base call so that call can use it. ViewUtils.inject
		// needs the returned view, and initData needs injected views such as mActiveList, so these
		// steps must stay in this order.
		layoutId = R.layout.fragment_hospital_active_desc;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		super.initData();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// Missing keys fall back to 0. Without any arguments the ids stay 0 and shareUrl stays
			// null.
			activeID = mBundle.getInt("activeId", 0);
			mHospitalID = mBundle.getInt("hospitalId", 0);
			shareUrl = mBundle.getString("activeShareUrl", "");
		}

		// The adapter is attached before the request is sent, so it exists when the detail reply
		// tries to fill the list.
		mAdapter = new HospitalActiveDescAdapter(getActivity());
		mActiveList.setAdapter(mAdapter);

		String url = Url.getBaseUrl()
				+ "PetMedical/pet/hosActicityDetail.do";

		reqNet(url, 0);
	}

	/**
	 * Fills the views from the given activity and ignores null. The discount line appears only
	 * when there is discount text, and the claim button is clickable only for status 0. Unlike
	 * netCallBack, it does not set the rule text or the ended label.
	 */
	private void onSuccess(HospitalActiveDesc activeDesc) {
		if (activeDesc == null)
			return;
		ImageLoader.getInstance().displayImage(activeDesc.getPrefPic(),
				mCouponPic);
		mCouponName.setText(activeDesc.getPrefName());
		mCouponDescInfo.setText(activeDesc.getPrefDesc());
		String discount = activeDesc.getPrefDiscount();
		if (!TextUtils.isEmpty(discount)) {
			mCouponRate.setVisibility(View.VISIBLE);
			mCouponRate.setText(activeDesc.getPrefDiscount());
		}
		mCouponTime.setText("截止日期至："
				+ FormatUtil.getActiveDate(activeDesc.getPrefTime()));
		mCouponCount.setVisibility(View.VISIBLE);
		mCouponCount.setText("已有" + activeDesc.getReceivedCount() + "人领取");

		if (activeDesc.getPrefStatus() == 0) {
			mCouponBtnGet.setText(activeDesc.getStatusDesc());
			mCouponBtnGet.setBackgroundResource(R.drawable.btn_active_get);
			mCouponBtnGet.setClickable(true);
		} else {
			mCouponBtnGet.setText(activeDesc.getStatusDesc());
			mCouponBtnGet.setBackgroundResource(R.drawable.btn_active_unget);
			mCouponBtnGet.setClickable(false);
		}
		if (activeDesc.getIsFree() == 1) {
			mCouponBtnFree.setVisibility(View.VISIBLE);
		}
		if (activeDesc.getIsTime() == 1) {
			mCouponBtnTime.setVisibility(View.VISIBLE);
		}
		List<HospitalActiveDList> mDatas = activeDesc.getHavUsers();
		if (mDatas != null && mDatas.size() > 0) {
			mAdapter.setDatas(mDatas);
		}
	}

	/**
	 * Builds a UTF-8 JSON body and posts it with 6-second socket and connect timeouts. Tag 0 asks
	 * for details with hospitalId, phone and prefId and replies to netCallBack. Tag 1 claims with
	 * only phone and prefId and replies to netGetBack. Any other tag sends nothing. The phone
	 * number is read from the "phonNum" preference, with an empty default.
	 */
	private void reqNet(String url, final int tag) {
		RequestParams params = new RequestParams();
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.configSoTimeout(6000);
		mHttpUtils.configTimeout(6000);
		JSONObject obj = new JSONObject();
		try {
			switch (tag) {
			case 0:
				obj.put("hospitalId", mHospitalID);
				obj.put("phone", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", ""));
				obj.put("prefId", activeID);
				params.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));

				mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, netCallBack);
				break;
			case 1:
				obj.put("phone", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", ""));
				obj.put("prefId", activeID);
				params.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));

				mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, netGetBack);
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			// request is silently dropped
		} catch (JSONException e) {
			// A failure while building the JSON body is only printed, and no request is sent.
			e.printStackTrace();
		}

	}

	/**
	 * Expects a reply shaped like {"success": ..., "data": {"OK": "<activity JSON text>"}}.
	 * success is read with getString, so both the string "true" and the boolean true pass the
	 * check. A missing key throws JSONException, which is printed and leaves the views unchanged.
	 */
	RequestCallBack<String> netCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result.toString();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject objResult = new JSONObject(result);
					String success = objResult.getString("success");
					if ("true".equals(success)) {
						JSONObject objData = objResult.getJSONObject("data");
						if (!TextUtils.isEmpty(objData.toString())) {
							// The "OK" field holds the activity as JSON text, and fastjson turns
							// that text into a HospitalActiveDesc. mActiveDesc is kept for the
							// claim click and for sharing.
							mActiveDesc = JSON.parseObject(
									objData.getString("OK"),
									HospitalActiveDesc.class);
							if (mActiveDesc != null) {
								ImageLoader.getInstance().displayImage(
										mActiveDesc.getPrefPic(), mCouponPic);
								mCouponName.setText(mActiveDesc.getPrefName());
								mCouponDescInfo.setText(mActiveDesc.getPrefDesc());
								if (!TextUtils.isEmpty(mActiveDesc.getPrefDiscount())) {
									mCouponRate.setVisibility(View.VISIBLE);
									mCouponRate.setText(mActiveDesc.getPrefDiscount());
								}
								mCouponTime.setText("截止日期至："
										+ FormatUtil.getActiveDate(mActiveDesc.getPrefTime()));
								mCouponCount.setVisibility(View.VISIBLE);
								mCouponCount.setText("已有"
										+ mActiveDesc.getReceivedCount() + "人领取");
								mCouponBtnGet.setText(mActiveDesc.getStatusDesc());
								// Only status 0 gives the active background and a clickable
								// button. Every other status shows the server's status text on a
								// disabled button.
								if (mActiveDesc.getPrefStatus() == 0) {
									mCouponBtnGet.setBackgroundResource(R.drawable.btn_active_get);
									mCouponBtnGet.setClickable(true);
								} else {
									mCouponBtnGet.setBackgroundResource(R.drawable.btn_active_unget);
									mCouponBtnGet.setClickable(false);
								}
								mCouponBtnGet.setVisibility(View.VISIBLE);
								if (mActiveDesc.getIsFree() == 1) {
									mCouponBtnFree.setVisibility(View.VISIBLE);
								}
								if (mActiveDesc.getIsTime() == 1) {
									mCouponBtnTime.setVisibility(View.VISIBLE);
								}
								if (!TextUtils.isEmpty(mActiveDesc.getUseRule())) {
									mRuleInfo.setText(mActiveDesc.getUseRule());
								}
								// activity already ended
								if (mActiveDesc.getIsTimed() == 1) {
									// This runs after the status branch, so an ended activity
									// stays unclickable even when its status is 0.
									mCouponBtnTime.setText("已结束");
									mCouponBtnGet.setClickable(false);
								}
								List<HospitalActiveDList> mDatas = mActiveDesc.getHavUsers();
								if (mDatas != null && mDatas.size() > 0
										&& mAdapter != null) {
									mAdapter.setDatas(mDatas);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure only shows a toast, and the views keep their layout defaults.
			showToast("请求失败");
		}

	};

	RequestCallBack<String> netGetBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject objResult;
			try {
				// A body that is not JSON falls back to an empty object. That object reads as a
				// failed claim and shows the default message.
				objResult = new JSONObject(responseInfo.result);
			} catch (JSONException e) {
				objResult = new JSONObject();
			}
			// Only a reply with success true claimed the coupon; otherwise its message is shown.
			// The view may be gone if the fragment was destroyed before the reply arrived, so it
			// is checked before use.
			if (!objResult.optBoolean("success")) {
				Toast.makeText(getActivity(), objResult.optString("message", "领取失败"),
						Toast.LENGTH_SHORT).show();
			} else if (mCouponBtnGet != null) {
				mCouponBtnGet.setText("已领取");
				mCouponBtnGet
						.setBackgroundResource(R.drawable.btn_active_unget);
				mCouponBtnGet.setClickable(false);
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Transport failures show the generic claim-failed toast and leave the button as it
			// was.
			Toast.makeText(getActivity(), "领取失败", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Statuses 2 and 3 only show hints about how many questions must still be asked. Every other
	 * status sends the claim request with tag 1.
	 */
	@OnClick({ R.id.hospital_get_coupon })
	public void getCoupon(View view) {
		if (onLoginCheck()) {
			if (mActiveDesc.getPrefStatus() == 2) {
				Toast.makeText(getActivity(), "两次提问后才可领取奖励",
						Toast.LENGTH_SHORT).show();
			} else if (mActiveDesc.getPrefStatus() == 3) {
				Toast.makeText(getActivity(), "距离领取奖励还差一次提问",
						Toast.LENGTH_SHORT).show();
			} else {
				Object phone = SharedPreferencesUtil.getData(
						getActivity(), "phonNum", "");
				if (TextUtils.isEmpty(phone.toString())) {
					((MainActivity) getActivity())
							.replaceFragment(new LoginFragment());
				}
				String url = Url.getBaseUrl()
						+ "PetMedical/pet/receiveActicity.do";
				reqNet(url, 1);
			}
		}
	}

	/**
	 * A user counts as logged in when the stored phone number is non-empty. Otherwise it opens
	 * LoginFragment and returns false. The cast requires the host activity to be MainActivity.
	 */
	public boolean onLoginCheck() {
		// 判断账号登陆
		Object phone = SharedPreferencesUtil.getData(getActivity(),
				"phonNum", "");
		if (TextUtils.isEmpty(phone.toString())) {
			((MainActivity) getActivity()).replaceFragment(new LoginFragment());
			return false;
		}
		return true;
	}

	/**
	 * Passes shareUrl in three argument slots and the activity description in two, along with the
	 * name, picture, app name and the chosen platform. Until a detail reply has been parsed, the
	 * call does nothing.
	 */
	public void takeShare(String platform) {
		if (mActiveDesc != null)
			((MainActivity) getActivity()).openShare(
					mActiveDesc.getPrefName(),
					shareUrl,
					mActiveDesc.getPrefDesc(),
					mActiveDesc.getPrefPic(),
					shareUrl,
					mActiveDesc.getPrefDesc(),
					getString(R.string.app_name),
					shareUrl,
					platform, null, null);
	}
}
