/*
 * Builds a fragment screen titled 活动详情 from the fragment_about layout. The header shows only its
 * left control, the right-side and commit controls are hidden, and the bottom bar is gone.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.pelsatra.app.R;

public class Uactivity extends BaseFragment {

	private View view;

	/**
	 * Header and bottom-bar fields are assigned at construction, so they are already set when
	 * onCreateView runs. Only the account tab gets the selected image and blue text.
	 */
	public Uactivity() {
		this.leftVisibility = View.VISIBLE;
		this.title = "活动详情";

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutId must be set before super.onCreateView, whose returned view is then injected and
		// initialised.
		this.layoutId = R.layout.fragment_about;
		view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();

		return view;
	}

	@Override
	public void initData() {
		super.initData();
	}

}
