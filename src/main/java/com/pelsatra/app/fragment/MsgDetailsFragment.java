/*
 * System-notification detail screen: the constructor sets the title bar with the message-center
 * icon visible and the bottom bar hidden, and onCreateView inflates msgdetails and injects the
 * text view before the base initView and initData run.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;

public class MsgDetailsFragment extends BaseFragment {

	/**
	 * Injected here, but this class never sets its text.
	 */
	@ViewInject(R.id.text)
	private TextView text;
	public MsgDetailsFragment(){
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		leftSpitVisibility = View.GONE;
		title = "系统通知";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.VISIBLE;
		right2Img = R.drawable.msgcenter;
		msgCenterVisibility = View.GONE;
		right2TVVisibility = View.GONE;
		msgNum = "1";
		headVisibility = View.VISIBLE;
		commitVisibility =View.GONE;
		commitbtncolor = R.color.blue;
		// The second assignment overrides the earlier GONE, so the message-center entry ends up
		// visible.
		msgCenterVisibility = View.VISIBLE;
		bottomVisibility = View.GONE;
		mActiveLinkVisiable = View.GONE;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.msgdetails;
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, mView);
		initView();
		initData();
		return mView;
	}
	 
}
