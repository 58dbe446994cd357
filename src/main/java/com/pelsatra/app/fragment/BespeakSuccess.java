/*
 * Confirmation screen for a booking: it reads the hospital, time, pet name, contact and boarding
 * values that earlier steps left in the shared Maps store and shows them. It then overwrites every
 * booking key with an empty string. Its button replaces the screen with the reservation history
 * through MainActivity.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.tool.Maps;

public class BespeakSuccess extends BaseFragment {
	@ViewInject(R.id.bs_tv_yiyuan_name)
	private TextView bs_tv_yiyuan_name;
	@ViewInject(R.id.bs_tv_yiyue_time)
	private TextView bs_tv_yiyue_time;
	@ViewInject(R.id.congwu_name)
	private TextView congwu_name;
	@ViewInject(R.id.congwu_lianxifangshi)
	private TextView congwu_lianxifangshi;

	@ViewInject(R.id.bs_tv_qiyang_bieshu)
	private TextView bs_tv_qiyang_bieshu;

	private int type;

	/** The system recreates the page through this constructor; type is read nowhere. */
	public BespeakSuccess() {
		this(0);
	}

	/**
	 * Header and bottom-bar settings are written here, before onCreateView, so they are in place
	 * by the time initData passes the fragment to MainActivity.resetData.
	 */
	public BespeakSuccess(int type) {
		this.title = "预约成功";
		this.bottomVisibility = View.GONE;
		this.leftImg = R.drawable.back;
		this.right1Visibility = View.INVISIBLE;
		this.right1Img = R.drawable.set;
		this.right2Visibility = View.INVISIBLE;
		this.commitVisibility = View.INVISIBLE;
		this.bottomVisibility = View.GONE;
		this.mytvcolor = R.color.blue;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the super call, because BaseFragment inflates whatever layoutId holds.
		layoutId = R.layout.bespeak_success;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);

		// A view is only filled when its key is non-null; keys that closePut has blanked are
		// non-null, so they show empty text.
		if (Maps.get("hospitalName") != null) {
			bs_tv_yiyuan_name.setText(Maps.get("hospitalName").toString());
		}
		// Date and time are joined with one space, so "X" and "Y" display as "X Y"; both keys must
		// be present.
		if (Maps.get("startTime_1") != null
				&& Maps.getString("startTime_3") != null) {
			bs_tv_yiyue_time.setText(Maps.get("startTime_1").toString() + " "
					+ Maps.getString("startTime_3"));
		}
		if (Maps.get("babysName") != null) {
			congwu_name.setText(Maps.get("babysName").toString());
		}
		if (Maps.get("mPetContact") != null) {
			congwu_lianxifangshi.setText(Maps.get("mPetContact").toString());
		}
		if (Maps.get("jiyang") != null) {
			bs_tv_qiyang_bieshu.setText(Maps.get("jiyang").toString());
		}

		// initView comes first so that initData can see a WebView; this layout sets no
		// webLayoutId, so only resetData has an effect.
		initView();
		initData();
		// Runs after the values are shown, so the next booking flow starts from empty strings.
		closePut();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
	}

	@OnClick(R.id.bespeak_success_history)
	public void onClick(View view) {
		((MainActivity) getActivity())
				.replaceFragment(new ReservationHistoryFragment());
	}

	/**
	 * Writes empty strings rather than removing entries, and also blanks keys this screen never
	 * reads, such as mPetNote, startTime_2, startTime_4, longzi, hospitalId, Birthday, Image and
	 * idKey.
	 */
	private void closePut() {
		Maps.put("mPetContact", "");
		Maps.put("mPetNote", "");
		Maps.put("startTime_1", "");
		Maps.put("startTime_3", "");
		Maps.put("startTime_4", "");
		Maps.put("startTime_2", "");
		Maps.put("jiyang", "");
		Maps.put("longzi", "");

		Maps.put("hospitalId", "");

		Maps.put("hospitalName", "");
		Maps.put("Birthday", "");
		Maps.put("babysName", "");
		Maps.put("Image", "");
		Maps.put("idKey", "");
	}
}
