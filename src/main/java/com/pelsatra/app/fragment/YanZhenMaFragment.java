/*
 * Logs in or registers a user by an SMS code sent to a phone number. initData shows the number and
 * starts a 60-second countdown. It also starts a thread that, once a second, posts message 0 to
 * the handler if the input holds four characters and message 1 otherwise. The handler then
 * relabels the button "确定", shows the remaining seconds, or shows "重新验证" after the countdown ends.
 * Pressing "确定" sends insertUser. On success it saves the returned credentials and calls
 * checkUser, which on success navigates and logs into chat. The countdown and the handler share
 * millis and tickFinish.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.BaseActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录注册
 */
public class YanZhenMaFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.dentifying_code)
	private TextView mCode;
	@ViewInject(R.id.yanzhenma_et)
	private EditText yanzhenma_et;
	private View view;
	private String yanzhenma;
	/**
	 * Created fresh by every initData call and interrupted in onDestroyView.
	 */
	private Thread watchYanZhengMa;
	protected String rightYanZhenMa;
	private String phonNum;
	@ViewInject(R.id.yanzhenma_phoneNum_tv)
	private TextView yanzhenma_phoneNum_tv;
	/**
	 * Latest remaining time from TimeCount.onTick; the handler divides it by 1000 for the seconds
	 * label.
	 */
	private long millis;
	/**
	 * Set to true by TimeCount.onFinish and reset to false on resend. While false, an incomplete
	 * code shows the countdown instead of "重新验证".
	 */
	public boolean tickFinish;
	private final String mPageName = "注册";
	private LayoutInflater mInflater;
	private CountDownTimer daoCounter;

	/** For the system when it recreates the fragment; the phone number comes back from the arguments. */
	public YanZhenMaFragment() {
		this(null);
	}

	public YanZhenMaFragment(String phonNum) {
		super();
		this.phonNum = phonNum;
		// The number also goes into the arguments because onCreateView reloads phonNum from them,
		// overwriting the field.
		Bundle args = new Bundle();
		args.putString("phonNum", phonNum);
		setArguments(args);
		this.leftVisibility = View.VISIBLE;
		this.leftImg = R.drawable.back;
		this.title = "登录注册";

		this.right1Visibility = View.INVISIBLE;
		this.right1Img = R.drawable.set;
		this.right2Visibility = View.INVISIBLE;
		this.msgNum = "1";

		this.commitVisibility = View.INVISIBLE;

		this.bottomVisibility = View.GONE;
		this.uchongivImg = R.drawable.uchongunselect;
		this.timerImg = R.drawable.timer_unselect;
		this.hospitalImg = R.drawable.hospital_unselect;
		this.myImg = R.drawable.myaccount_select;

		this.uchongtvcolor = R.color.black;
		this.timertvcolor = R.color.black;
		this.hospitaltvcolor = R.color.black;
		this.mytvcolor = R.color.blue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dentifying_code:
			// Dispatches on the label the handler last set, so a press while the label shows
			// seconds does nothing.
			switch (mCode.getText().toString()) {
			case "确定":
				yanzhenma = yanzhenma_et.getText().toString();
				if (StringUtils.isVerifyCode(yanzhenma)) {
					InsertUserNet();
				} else {
					showToast("验证码格式不正确");
				}
				break;
			case "重新验证":
				// A new 60-second timer restarts millis updates. Clearing tickFinish makes the
				// handler show the countdown again.
				new TimeCount(60000, 1000).start();
				SendSMSCodNet();
				tickFinish = false;
				break;
			}

			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		this.layoutId = R.layout.fragment_yanzhenma;
		view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		// Restores the number after the no-argument constructor, which stores null in the field.
		phonNum = getArguments().getString("phonNum");
		initData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next view starts its own watcher in initData.
		watchYanZhengMa.interrupt();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * Only records time. It never touches views; the handler turns millis and tickFinish into the
	 * label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tickFinish = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			millis = millisUntilFinished;
		}
	}

	@Override
	public void initData() {
		super.initData();
		yanzhenma_phoneNum_tv.setText(phonNum);
		mCode.setClickable(false);
		// With 60000 ms and a 1000 ms interval, onTick reports, for example, 42500, which the
		// handler shows as "42秒" by integer division.
		new TimeCount(60000, 1000).start();
		mCode.setOnClickListener(this);
		// Polls the code field every second rather than listening for text changes. Each pass
		// posts exactly one message.
		watchYanZhengMa = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					SystemClock.sleep(1000);
					// Only a length of exactly 4 enables "确定"; 3 or 5 characters keep the
					// countdown or resend state.
					if (yanzhenma_et.getText().length() == 4) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}
		};
		watchYanZhengMa.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips updates once the fragment is detached, since getActivity() supplies the colour
			// resources.
			if (YanZhenMaFragment.this.isAdded()) {
				switch (msg.what) {
				case 0:
					mCode.setText("确定");
					mCode.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.blue));
					mCode.setClickable(true);
					break;
				case 1:
					// Message 1 arrives every second while the code is incomplete, so the label
					// follows millis live. After the timer finishes, it switches to the resend
					// label.
					if (!tickFinish) {
						// 显示剩余秒数
						mCode.setText(millis / 1000 + "秒");
						mCode.setBackgroundColor(getActivity().getResources()
								.getColor(R.color.gray));
						mCode.setClickable(false);
					} else {
						mCode.setText("重新验证");
						mCode.setBackgroundColor(getActivity().getResources()
								.getColor(R.color.blue));
						mCode.setClickable(true);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 发送短信验证
	 */
	private void SendSMSCodNet() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", phonNum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NetCallbackI netCallbackI = new SendSMSCodNetCallback();
		net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
				+ "uvet/users/users_sendSMSCode.action", netCallbackI);
	}

	class SendSMSCodNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			
		}

		@Override
		public void afterFailure() {
		}

	}

	/**
	 * 插入用户
	 */

	private void InsertUserNet() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", phonNum);
			obj.put("smscode", yanzhenma);
			obj.put("imei", Constan.imei);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NetCallbackI netCallbackI = new InsertUserNetCallback();
		net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
				+ "uvet/users/users_insertUser.action", netCallbackI);
	}

	class InsertUserNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			try {
				// Result 1 is success and 2 a wrong code; 0 and any other value show the
				// login-failure toast.
				int result = jsonObj.getInt("result");
				switch (result) {
				case 0:
					showToast("登录失败");
					break;
				case 1:
					// Everything is saved before CheckUserNet runs, because that request reads the
					// password back from these preferences.
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"isLogin", true);
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"phonNum", phonNum);
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"password", jsonObj.getString("password"));
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"currentPassword", jsonObj.getString("password"));
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"authorization", jsonObj.getString("authorization"));
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"easemob_name", jsonObj.getString("easemob_name"));
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"easemob_pw", jsonObj.getString("easemob_pw"));
					SharedPreferencesUtil.saveData(
							((BaseActivity) getActivity()).getContext_2(),
							"result_code", jsonObj.getString("result_code"));
					// Chains the credential check; navigation happens only in its callback.
					CheckUserNet();
					break;
				case 2:
					showToast("验证码错误");
					break;
				default:
					showToast("登录失败");
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void afterFailure() {
		}

	}

	/**
	 * 检查用户账号密码是否正确
	 */
	private void CheckUserNet() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", phonNum);
			// Uses the password the server returned in the insertUser response and
			// InsertUserNetCallback saved.
			obj.put("password", SharedPreferencesUtil.getData(getActivity(), "password", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NetCallbackI netCallbackI = new CheckUserNetCallback();
		net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
				+ "uvet/users/users_checkUser.action", netCallbackI);
	}

	class CheckUserNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			try {
				// Only result 1 is handled; any other value is ignored without a message.
				int result = jsonObj.getInt("result");
				switch (result) {
				case 1:
					showToast("登录成功");
					// A null String in a switch throws NullPointerException, so null origins
					// become "" and fall to the default.
					if (Constan.from == null) {
						Constan.from = "";
					}
					// Picks the screen by the origin: Ask and HospitalMsg return there, and
					// anything else opens the account screen.
					switch (Constan.from) {
					case "Ask":
						((MainActivity) getActivity())
								.replaceFragment(new AskFragment());
						break;
					case "HospitalMsg":
						((MainActivity) getActivity())
								.replaceFragment(new HospitalMsgFragment());
						break;
					default:
						((MainActivity) getActivity())
								.replaceFragment(new MyAccountFragment());
						break;
					}
					if (Constan.to == null) {
						Constan.to = "";
					}
					// Runs after the origin switch, so a matching destination replaces the screen
					// chosen above.
					switch (Constan.to) {
					case "AssessHospital":
						((MainActivity) getActivity())
								.replaceFragment(new AssessFragment());
						break;
					case "Ask":
						((MainActivity) getActivity())
								.replaceFragment(new AskFragment());
						break;
					default:
						// No destination: the screen chosen by the origin above stays.
						break;
					}

					((MainActivity) getActivity()).chatlogin(Constan.COMMEN
							+ (String) SharedPreferencesUtil.getData(
									getActivity(), "phonNum",
									""), (String) SharedPreferencesUtil
							.getData(getActivity(), "password",
									""));
					((MainActivity) getActivity()).hideKeyboard();
					((MainActivity) getActivity()).myPetNet();
					break;
				default:
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void afterFailure() {
		}

	}

}
