/*
 * Shows three toggles for chat notifications, restoring their saved states when the page opens and
 * writing each change back. initView runs first and sets each toggle from the strings stored under
 * isNotify, isVoice and isVibrate, treating a missing or empty value as on. initData then fetches
 * the EMChatManager chat options and attaches the listeners. The voice and vibrate toggles also
 * push their new state into the chat options, while the notify toggle only stores its value.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.sharef.MySharef;

/**
 * 消息通知 
 * 
 */
public class MsgNotifyFragment extends BaseFragment{
	/**
	 * Set in initData and used only by the sound and vibrate listeners, so those listeners rely on
	 * initData having run first.
	 */
	private EMChatOptions chatOptions;
	@ViewInject(R.id.notify_mode_btn)
	private ToggleButton mNotifyModeBtn;
	@ViewInject(R.id.voice_mode_btn)
	private ToggleButton mNotifyVoiceBtn;
	@ViewInject(R.id.vibrate_mode_btn)
	private ToggleButton mNotifyVibrateBtn;

	
	/**
	 * Configures the shared header for this page: a back arrow on the left, a title, hidden
	 * right-side icons and commit button, and no bottom bar.
	 */
	public MsgNotifyFragment(){
		leftVisibility=View.VISIBLE;
		title="消息通知";
		right1Visibility=View.INVISIBLE;
		right1Img=R.drawable.set;
		right2Visibility=View.INVISIBLE;
		msgNum="1";
		commitVisibility=View.INVISIBLE;
		bottomVisibility=View.GONE;
		
		leftImg=R.drawable.back;

		timertvcolor=R.color.black;
		hospitaltvcolor=R.color.black;
		mytvcolor=R.color.blue;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId=R.layout.fragment_msgnotify;
		View view=super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this,view);
		// initView must come before initData so the saved states are applied before any listener
		// exists; in the other order, any toggle whose state changed would fire its listener and
		// rewrite its stored value.
		initView();
		initData();
		return view;
	}
	@Override
	public void initView() {
		super.initView();
		MySharef mSharef = MySharef.getInstance(getActivity());
		if(null != mSharef){
			String mNotify = mSharef.getData("isNotify");
			String mNotifyVoice = mSharef.getData("isVoice");
			String mNotifyVibrate = mSharef.getData("isVibrate");
			// Only the exact string "true" checks the box, and any other non-empty value such as
			// "false" or "yes" unchecks it. An empty or missing value defaults to checked.
			if(!TextUtils.isEmpty(mNotify)){
				if("true".equals(mNotify)){
					mNotifyModeBtn.setChecked(true);
				}else{
					mNotifyModeBtn.setChecked(false);
				}
			}else{
				mNotifyModeBtn.setChecked(true);
			}
			if(!TextUtils.isEmpty(mNotifyVoice)){
				if("true".equals(mNotifyVoice)){
					mNotifyVoiceBtn.setChecked(true);
				}else{
					mNotifyVoiceBtn.setChecked(false);
				}
			}else{
				mNotifyVoiceBtn.setChecked(true);
			}
			if(!TextUtils.isEmpty(mNotifyVibrate)){
				if("true".equals(mNotifyVibrate)){
					mNotifyVibrateBtn.setChecked(true);
				}else{
					mNotifyVibrateBtn.setChecked(false);
				}
			}else{
				mNotifyVibrateBtn.setChecked(true);
			}
		}
		
	}

	@Override
	public void initData() {
		super.initData();
		chatOptions  = EMChatManager.getInstance().getChatOptions();
		// 通知开关
		mNotifyModeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Stored as the string "true" or "false", which is the form initView
						// parses back.
						MySharef.getInstance(getActivity()).putDatas("isNotify", String.valueOf(isChecked));
					}
				});
		// 声音开关选择
		mNotifyVoiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						MySharef.getInstance(getActivity()).putDatas("isVoice", String.valueOf(isChecked));
						// This fragment pushes the sound setting to the chat options only here,
						// not when it restores state in initView.
						chatOptions.setNoticeBySound(isChecked);
					}
				});
		// 震动开关选择
		mNotifyVibrateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						MySharef.getInstance(getActivity()).putDatas("isVibrate", String.valueOf(isChecked));
						chatOptions.setNoticedByVibrate(isChecked);
					}
				});
	}
}
