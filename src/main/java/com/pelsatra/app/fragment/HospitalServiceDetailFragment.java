/*
 * Displays one hospital service: its description, a phone number and a bottom button that either
 * opens a booking screen or, when mIsSigned is not "1", falls back to the phone-call dialog. The
 * constructor fills the title-bar and tab fields inherited from BaseFragment, stores the service,
 * and writes hospitalId and hospitalName into the shared Maps store. onCreateView inflates the
 * layout, injects the views and then runs initView, which hides unused widgets and relabels the
 * button. Both clickable views are routed through OnClick, which checks login before booking.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Service;
import com.pelsatra.app.i.OnSelectCallBack;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;

@SuppressLint("ValidFragment") public class HospitalServiceDetailFragment extends
		BaseFragment {
	/**
	 * mServiceTips and mFuncChatTip are injected from the same view id, so both fields refer to
	 * one TextView.
	 */
	@ViewInject(R.id.hospital_service_detail_call)
	private TextView mServiceCall;
	@ViewInject(R.id.func_chat_tips_tv)
	private TextView mServiceTips;
	@ViewInject(R.id.hospital_service_detail_introduce)
	private TextView mServiceIntroduce;
	@ViewInject(R.id.func_collection)
	private RelativeLayout mFuncAccess;
	@ViewInject(R.id.func_chat_tips_tv)
	private TextView mFuncChatTip;
	@ViewInject(R.id.func_total_sum)
	private TextView mServicePrice;
	@ViewInject(R.id.ask_complete_show)
	private RelativeLayout bottomShow;
	@ViewInject(R.id.lay_func_tv)
	private TextView mAppointService;
	@ViewInject(R.id.lay_func_info)
	private TextView mServiceInfo;

	/**
	 * Service entity shown here; its getService() name supplies both the title and the booking
	 * choice in OnClick.
	 */
	private Service service;
	/**
	 * Number being dialed; the dialog callback reads it from this field when the user confirms.
	 */
	private String mServiceNum;
	/**
	 * A value of 1 hides the bottom bar in initView; any other value leaves it as the layout
	 * defines.
	 */
	private int bottomHidden;
	/**
	 * Only the exact string "1" enables booking; null or any other value makes the button fall
	 * back to calling.
	 */
	private String mIsSigned;

	public HospitalServiceDetailFragment(Service service, int hospitalId,
			String hospitalName, int bottomHidden, String isSigned) {
		leftVisibility = View.VISIBLE;
		leftCityNameVisiable = View.GONE;
		leftCityImgVisiable = View.GONE;
		leftImg = R.drawable.back;
		title = service.getService();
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
		this.service = service;
		this.bottomHidden = bottomHidden;
		mIsSigned = isSigned;

		// Both values are stored as strings through concatenation, e.g. hospitalId 12 becomes
		// "12"; a null hospitalName becomes "null".
		Maps.put("hospitalId", "" + hospitalId);
		Maps.put("hospitalName", "" + hospitalName);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutId must be set before super.onCreateView, which inflates it.
		layoutId = R.layout.fragment_hospital_service_detail;
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		// Injection must run before any field is used; otherwise the setText below and initView
		// would hit null views.
		ViewUtils.inject(this, mView);

		mServiceIntroduce.setText(service.getServicedesc());

		initView();
		initData();
		return mView;
	}

	@Override
	public void initView() {
		super.initView();
		mServiceTips.setVisibility(View.GONE);

		mFuncAccess.setVisibility(View.GONE);
		mFuncChatTip.setVisibility(View.GONE);
		mServicePrice.setVisibility(View.GONE);
		mServiceInfo.setVisibility(View.VISIBLE);

		if (bottomHidden == 1) {
			bottomShow.setVisibility(View.GONE);
		}

		// Shows whatever other code stored under "myPhome"; the call handler later reads this text
		// back as the number to dial.
		mServiceCall.setText("" + Maps.get("myPhome"));

		// Greys out and relabels the booking button, because a click on it will only trigger the
		// call dialog.
		if (!"1".equals(mIsSigned)) {
			mAppointService.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.btn_gray_normal));
			mAppointService.setText("提醒开通");
		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	@OnClick({ R.id.lay_func_tv, R.id.hospital_service_detail_call })
	public void OnClick(View v) {
		switch (v.getId()) {

		case R.id.lay_func_tv:
			// performClick runs the hospital_service_detail_call case below, so both buttons lead
			// to the same confirmation dialog.
			if (!"1".equals(mIsSigned)) {
				mServiceCall.performClick();
			} else {
					// The service name is compared with six fixed names, each opening
					// ReservationServiceFragment with its own fixed arguments; a name that matches
					// none of them does nothing.
					if (islogin()) {
						if ("门诊".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约门诊", 6, 1, 1));
						}
						if ("疫苗".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约疫苗", 6, 13, 1));
						}
						if ("驱虫".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约驱虫", 6, 14, 1));
						}
						if ("美容".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约美容", 6, 2, 1));
						}
						if ("洗澡".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约洗澡", 6, 15, 1));
						}
						if ("寄养".equals(service.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new ReservationServiceFragment(
											"预约寄养", 7, 3, 1));
						}

					} else {
						((MainActivity) getActivity())
								.replaceFragment(new LoginFragment());
					}

			}
			break;

		case R.id.hospital_service_detail_call:
			// The number comes from the displayed text; if it contains a space, only the first
			// token is kept, e.g. "12345 67890" becomes "12345".
			mServiceNum = mServiceCall.getText().toString();
			if (!TextUtils.isEmpty(mServiceNum)) {
				if (mServiceNum.contains(" ")) {
					String[] phoneNumSplit = mServiceNum.split(" ");
					if (phoneNumSplit.length > 1) {
						mServiceNum = phoneNumSplit[0];
					}
				}
				// A call is placed only when the user confirms; cancelling leaves mServiceNum set
				// but does nothing else.
				Utils.showDialog(getActivity(), "确定拨打电话" + mServiceNum + "吗？",
						"拨打", "#72C5F2", "取消", "#72C5F2", new OnSelectCallBack() {

							@Override
							public void onSelected(boolean isSelect) {
								if (isSelect) {
									Utils.call(mServiceNum, getActivity());
								}
							}
						});

			}
			break;
		}

	}

	/**
	 * Counts as logged in when the stored "phonNum" string is exactly 11 characters long; an empty
	 * default fails the length check.
	 */
	public boolean islogin() {
		if (SharedPreferencesUtil.getData(getActivity(), "phonNum", "") != null
				&& ((String) SharedPreferencesUtil.getData(getActivity(),
						"phonNum", "")).length() == 11) {
			return true;
		} else {
			return false;
		}
	}
}
