/*
 * Handles the SMS-code step of password retrieval for the number passed in the "username"
 * argument. Opening the screen requests a code through the resend link's click handler and starts
 * a 60-second countdown that keeps that link unclickable. The next button posts the typed code to
 * checkSmsCode.do, and only a success response whose message is "ok" moves on to
 * PassRetrieveNewFragment with the same username.
 */
package com.pelsatra.app.fragment;

import android.graphics.Paint;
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
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PassRetrieveConfirmFragment extends BaseFragment {
	@ViewInject(R.id.pass_code_et) private EditText mVerifyEdit;
	@ViewInject(R.id.pass_code_next_btn) private Button mNextBtn;
	@ViewInject(R.id.pass_code_phone) private TextView mUserPhone;
	@ViewInject(R.id.pass_code_resend) private TextView mResendSms;
	private String username;
	/** Whether a resend countdown is running; a failed check gives the link back only after it. */
	private boolean mCounting;
	public PassRetrieveConfirmFragment(){
		leftVisibility=View.VISIBLE;
		leftImg=R.drawable.back;
		leftSpitVisibility=View.GONE;
		title="找回密码";
		right1Visibility=View.INVISIBLE;
		right1Img=R.drawable.set;
		right2Visibility=View.INVISIBLE;
		msgNum="1";
		commitVisibility=View.GONE;
		bottomVisibility=View.GONE;
		mActiveLinkVisiable = View.GONE;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId=R.layout.fragment_pass_codeconfirm;
		View view=super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}
	@Override
	public void initView() {
		super.initView();
		mVerifyEdit.requestFocus();
		mVerifyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button follows length alone: four or more characters enables it, and
				// clearing the field skips both branches and leaves it as it was.
				if(!TextUtils.isEmpty(s)){
					if(s.length()>=4){
						((MainActivity) getActivity()).nextChange(mNextBtn, true);
					}else {
						((MainActivity) getActivity()).nextChange(mNextBtn, false);
					}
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
	}
	@Override
	public void initData() {
		super.initData();
		Bundle mBundle = getArguments();
		if(mBundle!=null){
			// The phone number shown here is also the mobileNum sent with every request.
			username = mBundle.getString("username", "");
			mUserPhone.setText(username);
		}
		// performClick runs onCodeConfirm through its @OnClick binding, so a code is requested
		// right away; the countdown starts at once instead of waiting for the send result.
		mResendSms.performClick();
		new TimeCount(60000, 1000).start();
	}
	
	/**
	 * Both views share this handler and a request body that always carries mobileNum; the id of
	 * the clicked view picks the endpoint.
	 */
	@OnClick({R.id.pass_code_next_btn,R.id.pass_code_resend})
	public void onCodeConfirm(View view){
		
		JSONObject obj=new JSONObject();
		try {
			obj.put("mobileNum", username);
			if(view.getId()==R.id.pass_code_next_btn){
				String code = mVerifyEdit.getText().toString();
				// An invalid code is reported through MainActivity with no request sent; a valid
				// one locks the resend link while the check is pending.
				if(!StringUtils.isVerifyCode(code.trim())){
					((MainActivity) getActivity()).onError(mVerifyEdit, "验证码错误", true);
				}else{
					mResendSms.setClickable(false);
					obj.put("smsCode", code.trim());
					net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/user/checkSmsCode.do", new getNextNetCallback());
				}
			}else if(view.getId()==R.id.pass_code_resend){
				net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/user/sendSmsCode.do", new sendSMSNetCallback());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private class getNextNetCallback implements NetCallbackI{
		@Override
		public void jsonParse(JSONObject jsonObj) {
			if(jsonObj!=null){
				boolean success=jsonObj.optBoolean("success",false);
				String msg=jsonObj.optString("message","");
				if(success){
					// The success flag alone does not advance; the message must also be exactly
					// "ok".
					if("ok".equals(msg)){
						PassRetrieveNewFragment mChangeFragment = new PassRetrieveNewFragment();
						Bundle mBundle = new Bundle();
						mBundle.putString("username",username);
						mChangeFragment.setArguments(mBundle);
						((MainActivity)getActivity()).replaceFragment(mChangeFragment);
					}
				}else {
					if(!TextUtils.isEmpty(msg)){
						showToast(msg);
					}
					// The resend link is released only if no countdown is running; otherwise
					// onFinish releases it.
					mResendSms.setClickable(!mCounting);
				}
			}
		}

		@Override
		public void afterFailure() {
			mResendSms.setClickable(!mCounting);
			Toast.makeText(getActivity(), "验证失败，请检查网络环境",Toast.LENGTH_SHORT).show();
		}
	}
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCounting = false;
			mResendSms.setText("没收到验证码？点击重新发送");
			mResendSms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mResendSms.getPaint().setAntiAlias(true);
			mResendSms.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mCounting = true;
			// With the 1000 ms interval the label counts whole seconds, e.g. 59999 ms left shows
			// 59.
			mResendSms.setText(millisUntilFinished / 1000 + "s后可重新发送");
		}
	}
	private class sendSMSNetCallback implements NetCallbackI{
		@Override
		public void jsonParse(JSONObject jsonObj) {
			// Locks the link and removes its underline before reading the result; a successful
			// send keeps it locked behind a new countdown and returns early.
			mResendSms.setClickable(false);
			mResendSms.getPaint().setFlags(0);
			mResendSms.getPaint().setAntiAlias(true);
			if(jsonObj!=null){
				boolean success=jsonObj.optBoolean("success",false);
				if(success){
					new TimeCount(60000, 1000).start();
					return;
				}
			}
			// Reached for a null or unsuccessful response; the link becomes clickable at once so
			// the user can retry.
			mResendSms.setClickable(true);
			showToast("发送验证码失败");
		}
		@Override
		public void afterFailure() {
			mResendSms.setClickable(true);
			showToast("发送验证码失败");
		}
	}
}
