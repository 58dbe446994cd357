/*
 * Reuses the reservation-service layout as a hospital-information page. It injects that layout's
 * views and then hides nearly all of them, leaving the commit button labelled for confirming a
 * reservation. The views are held in static fields, so each new instance's injection overwrites
 * the references shared with any earlier instance. The commit click handler is empty.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.view.CircleImageView;

public class TiaoZhuan extends BaseFragment {
	@ViewInject(R.id.reservation_service_mypetlogo)
	public static CircleImageView mPetLogo;// 宠物头像

	@ViewInject(R.id.reservation_service_roomcontain)
	public static LinearLayout mPetRoomSize;// 房间大小

	@ViewInject(R.id.reservation_service_commit)
	public static Button commit;// 提交按钮

	@ViewInject(R.id.reservation_service_fortv)
	public static TextView fortv;
	@ViewInject(R.id.reservation_service_mypetname)
	public static TextView mPetName;// 宠物名字

	@ViewInject(R.id.reservation_service_mypettype)
	public static TextView mPetType;// 宠物品种

	@ViewInject(R.id.reservation_service_mypetage)
	public static TextView mPetAge;// 宠物年龄

	@ViewInject(R.id.reservation_service_timetv)
	public static TextView mPetArriveTimeTip;// 临床到达时间提示

	@ViewInject(R.id.reservation_service_timeinto)
	public static TextView mPetInfoTime;// 临床到达时间

	@ViewInject(R.id.reservation_service_notetv)
	public static TextView notetv;// 备注提示

	@ViewInject(R.id.reservation_service_note)
	public static EditText mPetNote;// 备注

	@ViewInject(R.id.reservation_service_contacttv)
	public static TextView contacttv;// 联系人提示

	@ViewInject(R.id.reservation_service_contact)
	public static EditText mPetContact;// 联系人电话

	@ViewInject(R.id.reservation_service_agenciestv)
	public static TextView agenciestv;// 机构提示

	@ViewInject(R.id.reservation_service_agencies)
	public static EditText agencies;// 机构名

	@ViewInject(R.id.reservation_service_timeouttv)
	public static TextView mPetOutTimeTip;

	@ViewInject(R.id.reservation_service_timeout)
	public static TextView mPetOutTime;

	@ViewInject(R.id.reservation_service_roomsize)
	public static TextView mPetRoomSizeTip;// 房间大小提示

	/**
	 * Only the title and the bottom bar are changed; the other bar fields keep their inherited
	 * values.
	 */
	public TiaoZhuan() {
		title = "医院信息";
		bottomVisibility = View.GONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_reservation_service;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Must come before initView, which dereferences every static view field and would fail on
		// any field left null.
		ViewUtils.inject(this, view);
		
		initView();
		initData();
		return view;
	}

	@Override
	public void initView() {
		// The base setup runs first, then the pet, time, room, note, contact and agency views are
		// hidden.
		super.initView();

		agenciestv.setVisibility(View.GONE);
		agencies.setVisibility(View.GONE);

		mPetLogo.setVisibility(View.GONE);
		mPetName.setVisibility(View.GONE);

		mPetAge.setVisibility(View.GONE);

		mPetType.setVisibility(View.GONE);

		mPetArriveTimeTip.setVisibility(View.GONE);
		agenciestv.setVisibility(View.GONE);
		agencies.setVisibility(View.GONE);

		mPetOutTimeTip.setVisibility(View.GONE);
		mPetOutTime.setVisibility(View.GONE);

		mPetRoomSizeTip.setVisibility(View.GONE);
		mPetRoomSize.setVisibility(View.GONE);

		mPetNote.setVisibility(View.GONE);
		mPetContact.setVisibility(View.GONE);
		mPetInfoTime.setVisibility(View.GONE);

		fortv.setVisibility(View.GONE);
		notetv.setVisibility(View.GONE);
		contacttv.setVisibility(View.GONE);
		// The commit button is the only listed view left visible, relabelled for confirming the
		// reservation.
		commit.setText("确定预约");
	}

	/**
	 * The commit button is bound here by annotation, but the empty body means a tap has no effect.
	 */
	@Override
	@OnClick({ R.id.reservation_service_commit })
	public void onClick(View view) {
	}

}
