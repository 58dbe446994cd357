/*
 * Runs a feedback form. A text watcher counts characters, enables the header commit control once
 * at least 5 are typed, and posts the remaining count out of 200 through a Handler to a label.
 * commiteAdvice trims the text and, if it is not empty, posts it as JSON along with a stored user
 * value. The callback shows a toast and, on result 1, hides the keyboard and pops the back stack.
 * canCommit and the success path cast the host to MainActivity, so the fragment must be hosted by
 * one.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.ui.widget.MyToast;
import com.pelsatra.app.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFragment extends BaseFragment{
	@ViewInject(R.id.advice_et)
	private EditText advice_et;
	/*
	 * 字数
	 */
	@ViewInject(R.id.advice_num_tv)
	private TextView advice_num_tv;
	private String mAdviceInfo;
	/**
	 * Holds 200 minus the current text length; the watcher writes it and the handler reads it.
	 */
	protected int leftlength;
	private View view;
	private boolean commiteStatus = true;

	public AdviceFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "我要吐槽";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;

		msgNum = "1";

		commitVisibility = View.VISIBLE;

		bottomVisibility = View.GONE;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId=R.layout.fragment_advice;
		view=super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only messages with arg1 of 2 are acted on: they copy leftlength into the counter
			// label. Other values are ignored.
			switch (msg.arg1) {
			case 2:
				advice_num_tv.setText(leftlength + "");
				break;
			}
		};
	};

	@Override
	public void initData() {
		super.initData();
		// Starts disabled because the field is empty until the user types.
		canCommit(false);
		advice_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					// 可提交
					if (s.length() >= 5) {
						canCommit(true);
						// At 200 characters or more, a toast shows on every further change. Past
						// 200 the counter goes negative, e.g. 201 characters give -1.
						if (s.length() >= 200) {
							MyToast.showTextToast(getActivity(), "字数达到限制",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// 不可提交
						canCommit(false);
					}
					int length = s.length();
					leftlength = 200 - length;
					Message msg1 = handler.obtainMessage();
					msg1.arg1 = 2;
					handler.sendMessage(msg1);
				} else {
					// 不可提交
					canCommit(false);
					// An empty field resets the counter to the full 200.
					leftlength = 200;
					Message msg1 = handler.obtainMessage();
					msg1.arg1 = 2;
					handler.sendMessage(msg1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// On focus the hint is moved into the view's tag and cleared; on blur it is restored from
		// the tag. This relies on a focus gain having stored the tag first, since getTag() is
		// dereferenced.
		advice_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (!hasFocus) {
					et.setHint(et.getTag().toString());
				} else {
					String hint = et.getHint().toString();
					et.setTag(hint);
					et.setHint("");
				}
			}
		});
	}

	// 提交操作
	public void commiteAdvice() {
		// trim drops surrounding spaces, so input of only spaces counts as empty and is not sent,
		// even though five spaces enable commit in the watcher.
		mAdviceInfo = advice_et.getText().toString().trim();
		if (mAdviceInfo != null && !"".equals(mAdviceInfo)) {
			submitOpinionNet();
		} else {
			showToast("请输入有效信息");
		}
	}

	// 提交建议
	private void submitOpinionNet() {
		JSONObject obj = new JSONObject();
		try {
			// user_id is whatever SharedPreferencesUtil.getData returns for key phonNum with
			// default "".
			obj.put("user_id", SharedPreferencesUtil.getData(getActivity(),
					"phonNum", ""));
			obj.put("content", mAdviceInfo);
			obj.put("client_version", "1");
			obj.put("client_type", "usrs");
		} catch (JSONException e) {
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were already put.
			e.printStackTrace();
		}
		NetCallbackI netCallbackI = new submitOpinionNetCallback();
		// The endpoint is appended to Url.getBaseUrl(), which the pelsatra.baseUrl system property
		// can override.
		net(obj, HttpRequest.HttpMethod.POST,
				Url.getBaseUrl() + "uvet/mine/mine_submitOpinion.action",
				netCallbackI);
	}

	class submitOpinionNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// A missing result counts as "0"; a non-numeric result makes Integer.parseInt throw
			// NumberFormatException.
			String result = jsonObj.optString("result", "0");
			switch (Integer.parseInt(result)) {
			case 0:
				showToast("提交失败");
				break;
			case 1:
				showToast("感谢您的反馈，我们会尽快处理");
				((MainActivity) getActivity())
						.hideKeyboard(advice_et);
				// Pops through the Activity's FragmentManager, which leaves this screen after a
				// successful submit.
				getActivity().getFragmentManager()
						.popBackStack();
				break;
			default:
				showToast("提交失败");
				break;
			}
		}

		@Override
		public void afterFailure() {
			showToast("提交失败");
		}

	}

	public void canCommit(boolean status) {
		// Casting to MainActivity throws ClassCastException under any other host. A null
		// head_commit_tv leaves the control unchanged; otherwise it turns pink and clickable when
		// enabled, grey and unclickable when not.
		TextView view = ((MainActivity) getActivity()).head_commit_tv;
		if (view != null) {
			if (status) {
				view.setClickable(true);
				view.setBackgroundColor(Color.parseColor("#FF6F8C"));
			} else {
				view.setClickable(false);
				view.setBackgroundColor(Color.parseColor("#aaaaaa"));
			}
		}
	}

}
