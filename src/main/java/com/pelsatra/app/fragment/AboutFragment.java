/*
 * Shows a static screen on top of BaseFragment. The constructor sets inherited header and
 * bottom-bar fields, and onCreateView supplies the layout, injects views and runs the inherited
 * init steps.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.pelsatra.app.R;

public class AboutFragment extends BaseFragment {

	/**
	 * Set in the constructor so the values are in place before onCreateView runs. A GONE bottom
	 * area takes up no space.
	 */
	public AboutFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "关于";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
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
		// Set before super.onCreateView because that call receives no layout argument.
		layoutId = R.layout.fragment_about;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs before initView and initData so injected views are bound when those methods use
		// them.
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

}
