/*
 * Builds the add-reminder screen. The constructor sets inherited header and bottom-bar fields.
 * onCreateView inflates the layout and injects the annotated list views and spinner. initData then
 * fills them: each ListView gets its own adapter, and the repeat spinner is filled from the
 * isrepeat string array.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.MonthLVAdapter;
import com.pelsatra.app.adapter.NianLVAdapter;

import java.util.List;

public class AddWarnFragment extends BaseFragment{
	@ViewInject(R.id.addwarn_date_month)
	ListView monthLV;
	@ViewInject(R.id.addwarn_date_nian)
	ListView nianLV;
	List<String> nian;
	List<String> month;
	List<String> day;
	ListView dayLV;
	NianLVAdapter nianLVAdapter = null;
	MonthLVAdapter monthLVAdapter = null;
	// 下拉框
	ArrayAdapter<CharSequence> adapter;
	@ViewInject(R.id.addwarn_isrepeat_spinner)
	private Spinner addwarn_isrepeat_spinner;
	private View view;

	public AddWarnFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "添加提醒";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;

		msgNum = "1";

		// Shows the header commit control, which AboutFragment hides.
		commitVisibility = View.VISIBLE;

		bottomVisibility = View.VISIBLE;
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_select;
		myImg = R.drawable.myaccount_unselect;
		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.blue;
		mytvcolor = R.color.black;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_addwarn;
		view = super.onCreateView(inflater, container, savedInstanceState);
		// Must run after the inflate and before initData, or nianLV, monthLV and the spinner are
		// still null when initData calls setAdapter on them.
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// Both adapters take the Activity as context, so this relies on the fragment being
		// attached when onCreateView runs.
		nianLVAdapter = new NianLVAdapter(getActivity());
		monthLVAdapter = new MonthLVAdapter(getActivity());
		nianLV.setAdapter(nianLVAdapter);
		monthLV.setAdapter(monthLVAdapter);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.simple_spinner_item);
		// Entries are added one by one in array order; an empty array leaves the spinner with no
		// items.
		String[] repeatOptions = getResources().getStringArray(R.array.isrepeat);
		for (int i = 0; i < repeatOptions.length; i++) {
			adapter.add(repeatOptions[i]);
		}
		// The closed spinner uses the app's simple_spinner_item layout, while the open list uses
		// the platform dropdown layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addwarn_isrepeat_spinner.setAdapter(adapter);
	}

}
