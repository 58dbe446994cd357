/*
 * Runs the registration form and, when the title is "设置密码", the password-reset form. The phone,
 * code and password fields feed text watchers and focus listeners that show errors and call
 * checkNext, which turns the next button on or off through MainActivity. The code button sends an
 * SMS request through reqNet; on success a 60-second TimeCount takes over the button until it
 * finishes. The next button validates all three fields, then posts either the register or the
 * reset request, and its callback saves the returned data and logs in through MainActivity.
 */
package com.pelsatra.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterFragment extends BaseFragment implements View.OnFocusChangeListener {

	@ViewInject(R.id.regs_next_btn)
	private Button mRegsBtn;// 下一步按钮
	@ViewInject(R.id.regs_authcode_btn)
	private Button mRegsVerifyBtn;// 获取验证码按钮
	@ViewInject(R.id.regs_phoneNum_et)
	private EditText mRegsNum;// 手机号码输入框
	@ViewInject(R.id.regs_authcode_et)
	private EditText mRegsVerifyEdit;// 验证码输入框
	@ViewInject(R.id.regs_pass_et)
	private EditText mRegsPass;// 密码输入框
	@ViewInject(R.id.regs_protocal)
	private TextView mRegsProtocol;
	@ViewInject(R.id.regs_tips_protocal)
	private TextView mRegsProtocolTv;
	private String mUsername;// 手机号
	private String mVerifyCode;// 验证码
	private String mPassword;// 密码

	/**
	 * Non-null only while a countdown runs; the phone watcher skips touching the code button then,
	 * and onFinish sets it back to null.
	 */
	private TimeCount mTimeCount;
	/**
	 * Picks the mode. Only "注册" and "设置密码" make the next button send a request.
	 */
	private String title = "";

	/** For the system, which recreates the fragment with its saved arguments; onCreate reads the title back. */
	public RegisterFragment() {
		this("");
	}

	/**
	 * Sets the shared toolbar fields and stores the title in the arguments, so onCreate can read
	 * it back after a recreation.
	 */
	public RegisterFragment(String title) {
		super.leftVisibility = View.VISIBLE;
		super.leftImg = R.drawable.back;
		super.leftSpitVisibility = View.GONE;
		super.title = title;
		super.right1Visibility = View.INVISIBLE;
		super.right1Img = R.drawable.set;
		super.right2Visibility = View.INVISIBLE;
		super.msgNum = "1";
		super.commitVisibility = View.GONE;
		super.bottomVisibility = View.GONE;
		super.mActiveLinkVisiable = View.GONE;
		this.title = title;
		Bundle args = new Bundle();
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments may have been replaced by the caller's, so the title is put into those.
		super.title = this.title = getArguments().getString("title", title);
		getArguments().putString("title", title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.layoutId = R.layout.fragment_register;
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, rootView);
		initView();
		initData();
		return rootView;
	}

	@Override
	public void initView() {
		super.initView();
		// In reset mode the stored "mobileNum" is cleared and the protocol links are hidden. A
		// "mobileNum" argument, when present, fills and locks the phone field and enables the code
		// button at once, since no typing will fire the watcher.
		if ("设置密码".equals(title)) {
			SharedPreferencesUtil.saveData(getActivity(), "mobileNum", "");
			mRegsBtn.setText("确认");
			mRegsProtocolTv.setVisibility(View.GONE);
			mRegsProtocol.setVisibility(View.GONE);
			mRegsNum.setFocusable(false);
			Bundle mBundle = getArguments();
			if (null != mBundle) {
				String mobileNum = mBundle.getString("mobileNum", "");
				if (!TextUtils.isEmpty(mobileNum)) {
					mRegsNum.setText(mobileNum);
					mRegsNum.setEnabled(false);
					setVerifyCodeBtnEnabled(true);
				}
			}
		}
		mRegsNum.requestFocus();
		mRegsNum.setOnFocusChangeListener(this);
		mRegsPass.setOnFocusChangeListener(this);
		mRegsVerifyEdit.setOnFocusChangeListener(this);
		mRegsNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field returns early, so clearing the text leaves both buttons as they
				// were.
				if (TextUtils.isEmpty(s)) {
					return;
				}
				// Only the eleventh character can enable the code button. For example, typing a
				// tenth character goes to the else branch and disables both buttons, unless a
				// countdown is running.
				if (11 == s.length()) {
					if (null == mTimeCount && StringUtils.isMobile(s.toString())) {
						setVerifyCodeBtnEnabled(true);
						checkNext();
					}
				} else {
					if (null == mTimeCount) {
						((MainActivity) getActivity()).nextChange(mRegsBtn, false);
						setVerifyCodeBtnEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		mRegsVerifyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					return;
				}
				// Four or more characters lets checkNext decide; fewer always disables next.
				if (s.length() >= 4) {
					checkNext();
				} else {
					((MainActivity) getActivity()).nextChange(mRegsBtn, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		mRegsPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					return;
				}
				// Lengths 6 to 20 pass to checkNext; any other length disables next.
				if (s.length() < 6 || s.length() > 20) {
					((MainActivity) getActivity()).nextChange(mRegsBtn, false);

				} else {
					checkNext();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	@OnClick({ R.id.regs_next_btn, R.id.regs_protocal, R.id.regs_authcode_btn })
	public void onRegistClick(View v) {
		switch (v.getId()) {
		// Fields are checked in order (phone, code, password). The first failure shows an error
		// with isSubmit true and stops. Trimmed values are kept for reqNet.
		case R.id.regs_next_btn:
			String regisNum = mRegsNum.getText().toString();
			if (TextUtils.isEmpty(regisNum)) {
				showError(mRegsNum, "请输入手机号", true);
				return;
			}
			if (!StringUtils.isMobile(regisNum.trim())) {
				showError(mRegsNum, "请正确输入手机号", true);
				return;
			}
			mUsername = regisNum.trim();
			String regisVerify = mRegsVerifyEdit.getText().toString();
			if (TextUtils.isEmpty(regisVerify)) {
				showError(mRegsVerifyEdit, "请输入验证码", true);
				return;
			}
			if (!StringUtils.isVerifyCode(regisVerify.trim())) {
				showError(mRegsVerifyEdit, "验证码错误", true);
				return;
			}
			mVerifyCode = regisVerify.trim();
			String regisPass = mRegsPass.getText().toString();
			if (TextUtils.isEmpty(regisPass)) {
				showError(mRegsPass, "请输入密码", true);
				return;
			}
			if (!StringUtils.isPassword(regisPass.trim())) {
				showError(mRegsPass, "密码错误", true);
				return;
			}
			mPassword = regisPass.trim();
			if ("注册".equals(super.title)) {
				reqNet("PetMedical/user/regist.do", "next");
			} else if ("设置密码".equals(super.title)) {
				reqNet("PetMedical/user/resetPass.do", "next");
			}
			// The next button stays unclickable until one of getRegisterNetCallback's methods
			// makes it clickable again.
			mRegsBtn.setClickable(false);
			break;
		case R.id.regs_protocal:
			((MainActivity) getActivity()).replaceFragment(new DelareFragment());
			break;
		case R.id.regs_authcode_btn:
			String regisNum1 = mRegsNum.getText().toString();
			if (TextUtils.isEmpty(regisNum1)) {
				showError(mRegsNum, "请输入手机号", true);
				return;
			}
			if (!StringUtils.isMobile(regisNum1.trim())) {
				showError(mRegsNum, "请正确输入手机号", true);
				return;
			}
			mUsername = regisNum1.trim();
			// mUsername must be set first, because reqNet reads it for the request body.
			reqNet("PetMedical/user/sendSmsCode.do", "verify");
			// Stays unclickable until the countdown ends, or until the SMS request fails.
			mRegsVerifyBtn.setClickable(false);
			break;

		default:
			break;
		}

	}

	/**
	 * 下一步按钮控制
	 */
	private void checkNext() {
		// Does nothing while the phone field is empty. Next is enabled only when the phone passes
		// isMobile, the untrimmed password passes isPassword and is 6 to 20 long, and the trimmed
		// code has at least four characters.
		String phoneNum = mRegsNum.getText().toString();
		String phonePass = mRegsPass.getText().toString();
		String phoneVerify = mRegsVerifyEdit.getText().toString();

		if (!TextUtils.isEmpty(phoneNum)) {
			if (!StringUtils.isMobile(phoneNum.trim())) {
				showError(mRegsNum, "请正确输入手机号", false);
				((MainActivity) getActivity()).nextChange(mRegsVerifyBtn, false);
				mRegsVerifyBtn.setClickable(true);
				mRegsVerifyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
				mRegsVerifyBtn.setTextColor(Color.parseColor("#ffffff"));
				mRegsVerifyBtn.setClickable(false);

			} else {
				if (!TextUtils.isEmpty(phonePass) && StringUtils.isPassword(phonePass)
						&& phonePass.length() >= 6
						&& phonePass.length() <= 20 && !TextUtils.isEmpty(phoneVerify)
						&& phoneVerify.trim().length() >= 4) {
					((MainActivity) getActivity()).nextChange(mRegsBtn, true);

				} else {
					((MainActivity) getActivity()).nextChange(mRegsBtn, false);
				}
			}
		}
	}

	/**
	 * 网络请求
	 */
	private void reqNet(String url, String tag) {
		// Every request carries mobileNum. "verify" disables the code button and uses the SMS
		// callback. "next" adds smsCode, password and imei and uses the register callback. A
		// JSONException is only logged, and no request is sent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobileNum", mUsername);
			NetCallbackI netCallbackI = null;
			if ("verify".equals(tag)) {
				setVerifyCodeBtnEnabled(false);
				netCallbackI = new getVerifyNetCallback();
			} else if ("next".equals(tag)) {
				obj.put("smsCode", mVerifyCode);
				obj.put("password", mPassword);
				obj.put("imei", Constan.imei);
				netCallbackI = new getRegisterNetCallback();
			}
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + url, netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks run only when a field loses focus, and pass isSubmit false to mark them as
		// non-submit errors.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.regs_phoneNum_et:
				String username = mRegsNum.getText().toString();
				if (TextUtils.isEmpty(username)) {
					showError(mRegsNum, "请输入手机号", false);
				} else {
					if (!StringUtils.isMobile(username)) {
						showError(mRegsNum, "请正确输入手机号", false);
					}
				}
				break;
			case R.id.regs_pass_et:
				String password = mRegsPass.getText().toString();
				// An empty password shows no error on blur, unlike the phone and code fields.
				if (!TextUtils.isEmpty(password) && !StringUtils.isPassword(password)) {
					showError(mRegsPass, "密码由数字和字母组合", false);
				}
				break;
			case R.id.regs_authcode_et:
				String verify = mRegsVerifyEdit.getText().toString();
				if (TextUtils.isEmpty(verify)) {
					showError(mRegsVerifyEdit, "请输入验证码", false);
				} else {
					if (!StringUtils.isVerifyCode(verify)) {
						showError(mRegsVerifyEdit, "验证码错误", false);
					}
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 显示错误信息
	 */
	public void showError(EditText et, String msg, boolean isSubmit) {
		((MainActivity) getActivity()).onError(et, msg, isSubmit);
	}

	/**
	 * Passes the key and the whole response object to MainActivity.saveData.
	 */
	public void saveData(String key, JSONObject jsonObj) {
		((MainActivity) getActivity()).saveData(key, jsonObj);
	}

	/**
	 * 设置获取验证码按钮的可用状态
	 */
	private void setVerifyCodeBtnEnabled(boolean enabled) {
		// Enabling also resets the label. Disabling leaves the text as it is, so onTick can show
		// the countdown.
		if (enabled) {
			mRegsVerifyBtn.setText("获取验证码");
			mRegsVerifyBtn.setBackgroundColor(Color.parseColor("#E2F3FC"));
			mRegsVerifyBtn.setTextColor(Color.parseColor("#33b5e5"));
			mRegsVerifyBtn.setClickable(true);
		} else {
			mRegsVerifyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			mRegsVerifyBtn.setTextColor(Color.parseColor("#ffffff"));
			mRegsVerifyBtn.setClickable(false);
		}
	}

	/**
	 * Counts down and re-enables the code button when it ends; while it runs, each tick keeps the
	 * button disabled.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			setVerifyCodeBtnEnabled(true);
			mTimeCount = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			setVerifyCodeBtnEnabled(false);
			// Integer division floors the seconds; for example, 59400 ms left shows 59.
			mRegsVerifyBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * 获取验证码网络请求CallBack
	 */
	private class getVerifyNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// A JSON body with success true starts a 60000 ms countdown with 1000 ms ticks. A null
			// body or a false result re-enables the code button and shows a toast.
			mRegsBtn.setClickable(true);
			if (null != jsonObj) {
				boolean success = jsonObj.optBoolean("success", false);
				if (success) {
					mTimeCount = new TimeCount(60000, 1000);
					mTimeCount.start();
					return;
				}
			}
			setVerifyCodeBtnEnabled(true);
			showToast("发送验证码失败");

		}

		@Override
		public void afterFailure() {
			mRegsBtn.setClickable(true);
			setVerifyCodeBtnEnabled(true);
			showToast("发送验证码失败");

		}

	}

	/**
	 * 注册网络请求CallBack
	 */
	private class getRegisterNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// On success with a "data" object, that same object is saved under three keys, then
			// MainActivity.newlogin gets the phone and password sent. On a false result, the
			// server's message is shown only if it is non-empty. Both paths make next clickable
			// again.
			boolean result = jsonObj.optBoolean("success", false);
			if (result) {
				JSONObject resultData = jsonObj.optJSONObject("data");
				if (null != resultData) {
					saveData("authorization", resultData);
					saveData("easemob_name", resultData);
					saveData("easemob_pw", resultData);
					((MainActivity) getActivity()).newlogin(mUsername, mPassword);

				}
			} else {
				 String msg = jsonObj.optString("message", "");
				 if (!TextUtils.isEmpty(msg)) {
					 showToast(msg);
				 }
			}
			mRegsBtn.setClickable(true);
		}

		@Override
		public void afterFailure() {
			showToast("注册失败");
			mRegsBtn.setClickable(true);
		}

	}
}
