/*
 * Drives a change-password form with old, new and confirm fields. Text watchers and focus
 * listeners check input as the user types or leaves a field, comparing the old password with the
 * "password" preference. checkNext enables the submit button and sets canNext, while onError greys
 * the button and clears canNext. The button re-checks all three fields and posts them to
 * updatePass.do, blocking clicks until getResetPassNetCallback answers; on success the user is
 * logged out and sent to LoginNewFragment.
 */
package com.pelsatra.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class PassResetFragment extends BaseFragment implements View.OnFocusChangeListener{
	@ViewInject(R.id.pass_reset_old) private EditText mLastPass;
	@ViewInject(R.id.pass_reset_new) private EditText mNewPass;
	@ViewInject(R.id.pass_reset_confirm) private EditText mNewConfirmPass;
	@ViewInject(R.id.pass_reset_btn) private Button mConfirmBtn;
	/**
	 * Trimmed values captured by onResetPass and read by reqNet for the request body.
	 */
	private String newPass;
	private String confirmPass;
	private String oldPass;
	
	/**
	 * True while the submit button shows as enabled, so onError greys it only once per change of
	 * state.
	 */
	private boolean canNext;
	public PassResetFragment(){
		leftVisibility=View.VISIBLE;
		leftImg=R.drawable.back;
		leftSpitVisibility=View.GONE;
		title="修改密码";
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
		// layoutId is assigned before super.onCreateView so the base call gets this form's layout.
		layoutId=R.layout.fragment_pass_reset;
		View view=super.onCreateView(inflater, container, savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick method from the inflated view;
		// initView and initData use those fields, so they must run after it.
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}
	@Override
	public void initView() {
		super.initView();
		mLastPass.setOnFocusChangeListener(this);
		mNewPass.setOnFocusChangeListener(this);
		mNewConfirmPass.setOnFocusChangeListener(this);
		mLastPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is compared here, not the text: checkNext runs once the typed
				// old password is as long as the trimmed stored one, e.g. at the sixth character
				// for "abc123". With no stored password, or an empty field, nothing happens.
				String password= (String) SharedPreferencesUtil.getData(getActivity(), "password", "");
				if(!TextUtils.isEmpty(password)){
					int passLength=password.trim().length();
					if(!TextUtils.isEmpty(s.toString())){
						if(passLength==s.length()){
							checkNext();
						}else {
							// A null field shows no error text; the call only greys the button if
							// it was enabled.
							onError(null, "");
						}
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
		mNewPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the untrimmed length: 6 to 20 characters hands over to checkNext, and any
				// other length greys the button.
				if(!TextUtils.isEmpty(s)){
					int newpassLength=s.length();
					if(newpassLength<=20&&newpassLength>=6){
						checkNext();
					}else{
						onError(null, "");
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
		mNewConfirmPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newPass=mNewPass.getText().toString();
				if(!TextUtils.isEmpty(newPass)){
					int newpassLength=newPass.trim().length();
					if(newpassLength<=20&&newpassLength>=6){
						String confirmPass=mNewConfirmPass.getText().toString();
						if(!TextUtils.isEmpty(confirmPass)){
							int confirmpassLength=confirmPass.trim().length();
							// Text is compared only when the lengths are equal; a longer
							// confirmation is already a mismatch, and a shorter one only greys the
							// button without an error.
							if(confirmpassLength==newpassLength){
								if(newPass.trim().equals(confirmPass.trim())){
									checkNext();
								}else{
									onError(mNewConfirmPass, "前后密码不一致");
								}
							}else if(confirmpassLength>newpassLength){
								onError(mNewConfirmPass, "前后密码不一致");
							}else if(confirmpassLength<newpassLength){
								onError(null, "");
							}
						}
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
	/**
	 * Each field must pass passCheck in order, and the first failure stops the chain, so reqNet
	 * runs only after all three trimmed values are stored.
	 */
	@OnClick(R.id.pass_reset_btn)
	public void onResetPass(View view){
		if(passCheck(mLastPass, "请输入密码","密码输入错误")){
			oldPass=mLastPass.getText().toString().trim();
			if(passCheck(mNewPass, "请输入新密码", "密码格式错误")){
				newPass=mNewPass.getText().toString().trim();
				if(passCheck(mNewConfirmPass, "请输入确认密码", "输入错误")){
					confirmPass=mNewConfirmPass.getText().toString().trim();
					reqNet();
					// Blocks repeat submissions; both callback methods make the button clickable
					// again.
					mConfirmBtn.setClickable(false);
				}
			}
		}
	}
	/**
	 * Returns true only for non-empty text whose trimmed form passes StringUtils.isPassword;
	 * otherwise it focuses the field and sets an error.
	 */
	public boolean passCheck(EditText edit,String emptyInfo,String errorInfo){
		String pass=edit.getText().toString();
		if(!TextUtils.isEmpty(pass)){
			if(StringUtils.isPassword(pass.trim())){
				return true;
			}else{
				edit.requestFocus();
				onError(edit, "信息输入错误");
			}
		}else{
			edit.requestFocus();
			onError(edit, "请输入正确信息");
		}
		return false;
	}
	private void reqNet(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("mobileNum", (String) SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("oldPass", oldPass);
			obj.put("newPass", newPass);
			obj.put("confirmPass", confirmPass);
			NetCallbackI netCallbackI=new getResetPassNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/user/updatePass.do", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each case acts only when its field loses focus; an empty field has its error cleared
		// instead of being checked.
		switch (v.getId()) {
		case R.id.pass_reset_old:
			if(!hasFocus){
				String lastPass=mLastPass.getText().toString();
				if(!TextUtils.isEmpty(lastPass)){
					String password= (String) SharedPreferencesUtil.getData(getActivity(), "password", "");
					if(!TextUtils.isEmpty(password)){
						// The old password must match the stored one exactly after trimming; with
						// no stored password this check is skipped.
						if(!password.equals(lastPass.trim())){
							onError(mLastPass, "输入密码有误");
						}
					}
				}else {
					mLastPass.setError(null);
				}
			}
			break;
		case R.id.pass_reset_new:
			if (!hasFocus) {
				String newPass=mNewPass.getText().toString();
				if(!TextUtils.isEmpty(newPass)){
					if(StringUtils.isPassword(newPass)){
						String confirmPass=mNewConfirmPass.getText().toString();
						if(!TextUtils.isEmpty(confirmPass)){
							if(!newPass.trim().equals(confirmPass.trim())){
								onError(mNewConfirmPass, "前后密码不一致");
							}
						}
					}else{
						onError(mNewPass, "密码格式不符合");
					}
				}else {
					mNewPass.setError(null);
				}
			}
			break;
		case R.id.pass_reset_confirm:
			if (!hasFocus) {
				String newPass=mNewPass.getText().toString();
				if(!TextUtils.isEmpty(newPass)){
					String confirmPass=mNewConfirmPass.getText().toString();
					if(!TextUtils.isEmpty(confirmPass)){
						if(!confirmPass.trim().equals(newPass.trim())){
							onError(mNewConfirmPass, "前后密码不一致");
						}
					}else{
						mNewConfirmPass.setError(null);
					}
				}else {
					mNewPass.setError(null);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Greys the button only when canNext was true and then clears it, so repeated errors leave the
	 * colour alone.
	 */
	private void onError(EditText edit,String info){
		if(edit!=null){
			edit.setError(StringUtils.changeErrorInfo(info));
		}
		if(mConfirmBtn!=null&&canNext){
			mConfirmBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			canNext=false;
		}
	}
	/**
	 * Enables submit only when the trimmed old password equals the stored one and both new fields
	 * hold the same trimmed text that passes isPassword. Example: stored "abc123", old "abc123",
	 * new and confirm "pass1234": lengths 8 and 8, equal text, so the button is enabled and
	 * canNext set.
	 */
	public void checkNext(){
		if(mLastPass!=null&&mNewPass!=null&&mNewConfirmPass!=null){
			String lastPass=mLastPass.getText().toString();
			String newPass=mNewPass.getText().toString();
			String confirmPass=mNewConfirmPass.getText().toString();
			String password= (String) SharedPreferencesUtil.getData(getActivity(), "password", "");
			if(password.equals(lastPass.trim())){
				int newpassLength=newPass.trim().length();
				int confirmpassLength=confirmPass.trim().length();
				if(confirmpassLength==newpassLength){
					if(!TextUtils.isEmpty(newPass)){
						if(StringUtils.isPassword(newPass.trim())){
							if(newPass.trim().equals(confirmPass.trim())){
								((MainActivity) getActivity()).nextChange(mConfirmBtn, true);
								canNext=true;
								mNewConfirmPass.setError(null);
							}else{
								onError(mNewConfirmPass, "前后密码不一致");
							}
						}else{
							onError(mNewPass, "请正确输入密码");
						}
					}
				}else if(confirmpassLength>newpassLength){
					onError(mNewConfirmPass, "前后密码不一致");
				}else if(confirmpassLength<newpassLength&&confirmpassLength>=6){
					onError(mNewConfirmPass, "前后密码不一致");
				}
			}else{
				if(!TextUtils.isEmpty(lastPass.trim())){
					onError(mLastPass, "输入密码有误");
				}else{
					mLastPass.setError(null);
				}
			}
		}
	}

	/**
	 * Clears all three fields on any parsed response; on success it logs out, sets Constan.from to
	 * "resetPass" and swaps in LoginNewFragment, otherwise it toasts the server message or the
	 * default.
	 */
	class getResetPassNetCallback implements NetCallbackI{

		@Override
		public void jsonParse(JSONObject jsonObj) {
			mConfirmBtn.setClickable(true);
			mLastPass.setText("");
			mNewPass.setText("");
			mNewConfirmPass.setText("");
			String msg=jsonObj.optString("message","修改密码失败");
			boolean success=jsonObj.optBoolean("success",false);
			if(success){
				showToast("修改密码成功");
				((MainActivity)getActivity()).logout();
				Constan.from="resetPass";
				((MainActivity)getActivity()).replaceFragment(new LoginNewFragment());
			}else{
				if(!TextUtils.isEmpty(msg)){
					showToast(msg);
				}
			}
		}

		@Override
		public void afterFailure() {
			// Restores the button after a network failure and keeps the typed fields.
			mConfirmBtn.setClickable(true);
			Toast.makeText(getActivity(), "修改密码失败",Toast.LENGTH_SHORT).show();
		}
		
	}
}
