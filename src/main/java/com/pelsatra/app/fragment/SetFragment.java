/*
 * Settings screen that marks the account tab as selected, inflates the settings layout and hides
 * the keyboard through MainActivity. Its three clicks start an update check or replace the
 * fragment with the notification or cooperation screen.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;

public class SetFragment extends BaseFragment {

	/**
	 * The bottom bar is hidden, but its tab icons and colours are still set so that the account
	 * tab reads as selected.
	 */
	public SetFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "设置";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		msgNum = "1";
		commitVisibility = View.INVISIBLE;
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

		layoutId = R.layout.fragment_set;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		((MainActivity)getActivity()).hideKeyboard();
		return view;
	}

	@Override
	@OnClick({R.id.set_update,R.id.set_news,R.id.set_cooperative})
	public void onClick(View v) {
		// The listed ids are bound to this method by the xUtils @OnClick annotation during
		// injection.
		switch (v.getId()) {
		
		case R.id.set_update://检查更新
			((MainActivity) getActivity())
				.updateVersionNet();
		
		break;
		
		case R.id.set_news://推送通知
			((MainActivity) getActivity()).replaceFragment(new MsgNotifyFragment());
			break;
			
		case R.id.set_cooperative://商户合作
			((MainActivity) getActivity()).replaceFragment(new CooperativeFragment());
			break;
		}
	}
}
