/*
 * Shows one hospital's detail page and routes the user to booking, reviews, gallery, map, phone
 * call, discount activities, services and doctor pages. Name, image URL, id and signing flag come
 * from the fragment arguments, or from the last values saved in Constan statics when there are
 * none. initData shows the name and image first, then either reuses a cached HospitalMsg or POSTs
 * to HospitalDetails.do; the callback parses the data with fastjson and adapterInfo fills every
 * section. onCreateView must set layoutId before calling the base class, inject the views, and
 * only then run initView and initData.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.CollectDoctorsAdapter;
import com.pelsatra.app.adapter.HospitalMsgActiveAdapter;
import com.pelsatra.app.adapter.HospitalMsgServiceAdapter;
import com.pelsatra.app.entity.Doctors;
import com.pelsatra.app.entity.HospitalMsg;
import com.pelsatra.app.entity.HospitalMsgComment;
import com.pelsatra.app.entity.HospitalMsgPic;
import com.pelsatra.app.entity.Hospitals;
import com.pelsatra.app.entity.Icons;
import com.pelsatra.app.entity.Service;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.i.OnUnfavoriteCallBack;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DensityUtil;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.HorizontalListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院信息
 * 
 */
@SuppressLint("ValidFragment")
public class HospitalMsgFragment extends BaseFragment {
	/**
	 * Tapping this image opens the picture gallery; initBitmapUtils loads it from mHospitalUrl,
	 * with the default hospital drawable shown while loading and on failure.
	 */
	@ViewInject(R.id.hospitalmsg_img_iv)
	private ImageView hospitalmsg_img_iv;
	@ViewInject(R.id.hospitalmsg_name_tv) // 医院名字
	private TextView hospitalmsg_name_tv;
	@ViewInject(R.id.hospitalmsg_star_rtbar)
	private RatingBar hospitalmsg_star_rtbar;
	@ViewInject(R.id.hospitalmsg_address_tv)
	private TextView hospitalmsg_address_tv;
	/**
	 * Shows the discount activity count set by adapterInfo; onClick parses this text to decide
	 * whether the activity list can open.
	 */
	@ViewInject(R.id.hospitalmsg_zhenum_tv)
	private TextView hospitalmsg_zhenum_tv;
	@ViewInject(R.id.hospitalmsg_phone_tv)
	private TextView hospitalmsg_phone_tv;
	/**
	 * Shows the comment count set by adapterInfo; onClick parses it and opens the review list only
	 * when it is above zero.
	 */
	@ViewInject(R.id.hospitalmsg_assessnum_tv)
	private TextView hospitalmsg_assessnum_tv;
	@ViewInject(R.id.hospitalmsg_asesscontent_tv)
	private TextView hospitalmsg_asesscontent_tv;
	@ViewInject(R.id.hospitalmsg_introduce_et)
	private TextView hospitalmsg_introduce_et;

	@ViewInject(R.id.hospitalmsg_serveproject_v)
	private View hospitalmsg_serveproject_v;
	@ViewInject(R.id.hospitalmsg_time_tv)
	private TextView hospitalmsg_time_tv;
	@ViewInject(R.id.hospitalmsg_addressgo_tv)
	private TextView hospitalmsg_addressgo_tv;
	/**
	 * Besides a user tap, onClick also triggers this row with performClick when the hospital is
	 * not signed, so the booking button then opens the call dialog.
	 */
	@ViewInject(R.id.hospitalmsg_phone_v)
	private LinearLayout hospitalmsg_phone_v;
	@ViewInject(R.id.hospitalmsg_userphonNum_tv)
	private TextView hospitalmsg_userphonNum_tv;
	@ViewInject(R.id.hospitalmsg_userStar_rtbar)
	private RatingBar hospitalmsg_userStar_rtbar;
	@ViewInject(R.id.hospitalmsg_address_v)
	private View hospitalmsg_address_v;
	@ViewInject(R.id.hospitalmsg_zhe_v)
	private View hospitalmsg_zhe_v;
	@ViewInject(R.id.hospital_msg_comment_rl)
	private RelativeLayout hospital_msg_comment_rl;
	@ViewInject(R.id.radio0)
	private RadioButton rbOne;
	@ViewInject(R.id.radio1)
	private RadioButton rbTwo;
	@ViewInject(R.id.hospitalmsg_server_list)
	private HorizontalListView mServerList;
	@ViewInject(R.id.hospital_active_icons)
	private LinearLayout mIconContains;
	/**
	 * Despite its name, this list shows the doctor ranking through CollectDoctorsAdapter, and
	 * adapterInfo sizes it to the full height of its rows.
	 */
	@ViewInject(R.id.hospitalmsg_comment_microlist)
	private ListView mCommentList;
	@ViewInject(R.id.func_chat_tips_tv)
	private TextView mAppointmentHint;
	/**
	 * The booking button; onCreateView sets its label and colour from isSigned and appointMode.
	 */
	@ViewInject(R.id.lay_func_tv)
	private TextView mAppointImmediately;
	@ViewInject(R.id.func_total_sum)
	private TextView mAppointPrice;

	/**
	 * These bottom-bar views are looked up with findViewById in onCreateView instead of being
	 * injected.
	 */
	private RelativeLayout mAppointCollection;
	private RelativeLayout mAppointAccess;

	private ImageView mAppointCollIcon;

	private String mHospitalName;
	private String mHospitalUrl;
	/**
	 * Only the string "1" enables booking. It is read only from the arguments, so on the Constan
	 * fallback path it stays null and the button shows the reminder label.
	 */
	private String isSigned;
	private int mHospitalId;
	private HospitalMsgServiceAdapter mServiceAdapter;
	/**
	 * Stays null until a response arrives whose first service has a name; the service-strip click
	 * handler and ReservationFragment both use this list.
	 */
	private List<Service> services = null;
	/**
	 * Overall star rating from the response's all_star field, which defaults to 4.5 when that
	 * field is absent.
	 */
	private float rtValue;
	private BitmapUtils mBitmapUtils;
	/**
	 * Null until a detail request succeeds; the click handlers test it before reading hospital
	 * fields.
	 */
	private HospitalMsg hospitalMsg;
	public HospitalMsgActiveAdapter mActiveAdapter;
	/**
	 * Shared handler for the favourite and review buttons, and for the booking button after
	 * onClick attaches it on the first successful booking tap.
	 */
	private View.OnClickListener mAppointListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (hospitalMsg != null) {
				switch (v.getId()) {
				case R.id.func_collection: // 收藏
					// 查询医院收藏的状态
					int type;
					// Collection_state "0" means not yet favourited, so it sends type 1. Any other
					// value sends type 3 to takeCollet.
					if ("0".equals(hospitalMsg.getCollection_state())) {
						// 未收藏 - 加入收藏
						type = 1;
					} else {
						type = 3;
					}

					((MainActivity) getActivity()).takeCollet(
							String.valueOf(mHospitalId), type,
							new OnUnfavoriteCallBack() {
								@Override
								public void onNetCallBack(boolean success) {
									// The state is re-read when the callback fires and flipped
									// only on success, so a failed request leaves both the icon
									// and collection_state unchanged.
									if (success) {
										if ("0".equals(hospitalMsg
												.getCollection_state())) {
											hospitalMsg.setCollection_state("1");
											mAppointCollIcon
													.setImageResource(R.drawable.icon_collet_selected);
										} else {
											hospitalMsg.setCollection_state("0");
											mAppointCollIcon
													.setImageResource(R.drawable.icon_collet_unselect);
										}
									}
								}
							});

					break;
				case R.id.func_access: // 评价
					((MainActivity) getActivity())
							.replaceFragment(new AssessHospitalFragment(
									mHospitalId, 0, 0));
					break;
				// Follows the same routing as onClick's booking case but does not test isSigned;
				// it is only reachable once that case has already passed the test.
				case R.id.lay_func_tv: // 立即预约
						// Id, name and share dialog go into the static Maps store before any
						// navigation happens.
						Maps.put("hospitalId", mHospitalId);
						Maps.put("hospitalName", mHospitalName);
						Maps.put("hospitalDialog", mShareDialog);
		
						// Routing example: mode 0 with serviceId 3 opens
						// ReservationServiceFragment(title, 7, 3, 1). Mode 0 with another id opens
						// ReservationFragment(services, 1). Mode 1 uses 7 when the id is 3 and 6
						// otherwise, with a last argument of 0. Any other mode only shows the
						// failure toast.
						if (appointMode == 0) {
							// 填单方式（为点）
							if (serviceId == 3) {
								((MainActivity) getActivity())
										.replaceFragment(new ReservationServiceFragment(
												title,
												7,
												serviceId, 1));
							} else {
								((MainActivity) getActivity())
										.replaceFragment(new ReservationFragment(
												services, 1));
							}
		
						} else if (appointMode == 1) {
							// 导诊单
							if (serviceId == 3) {
								((MainActivity) getActivity())
										.replaceFragment(new ReservationServiceFragment(
												title,
												7,
												serviceId, 0));
							} else {
								((MainActivity) getActivity())
										.replaceFragment(new ReservationServiceFragment(
												title,
												6,
												serviceId, 0));
							}
		
						} else {
							showToast("提交失败，请检查网络");
						}
					break;
				}
			}
		}
	};

	private Hospitals hospital;

	private Dialog mdialog;
	private Dialog mShareDialog;

	private CollectDoctorsAdapter mDoctorsAdapter;

	private int serviceId;
	private int appointMode;

	private String title;

	public HospitalMsgFragment() {

	}

	/**
	 * Sets up the header with a back button and a visible "评价" commit button, and hides the bottom
	 * bar. With this constructor hospital stays null, and serviceId and appointMode keep 0.
	 */
	public HospitalMsgFragment(String hospitalName) {

		super.leftVisibility = View.VISIBLE;
		super.leftImg = R.drawable.back;
		super.leftSpitVisibility = View.GONE;
		String msgTitle = hospitalName;
		// Names longer than 8 characters are cut to the first 7 plus "..."; for example, a
		// 10-character name becomes 7 characters followed by "...".
		if (!TextUtils.isEmpty(msgTitle) && msgTitle.length() > 8) {
			msgTitle = msgTitle.substring(0, 7) + "...";
		}
		super.title = "医院信息";

		super.right1Visibility = View.INVISIBLE;
		super.right1Img = R.drawable.set;
		super.right2Visibility = View.INVISIBLE;
		super.msgNum = "1";
		super.headVisibility = View.VISIBLE;
		super.commitVisibility = View.VISIBLE;
		super.commitbtncolor = R.color.blue;
		super.commitTV = "评价";
		super.bottomVisibility = View.GONE;
	}

	@SuppressLint("ValidFragment")
	public HospitalMsgFragment(Hospitals hospital, int serviceId,
			int appointMode, String title) {
		super.leftVisibility = View.VISIBLE;
		super.leftImg = R.drawable.back;
		super.leftSpitVisibility = View.GONE;
		super.title = "医院信息";

		super.right1Visibility = View.INVISIBLE;
		super.right1Img = R.drawable.set;
		super.right2Visibility = View.VISIBLE;
		super.right2Img = R.drawable.msgcenter;
		super.msgCenterVisibility = View.GONE;
		super.right2TVVisibility = View.GONE;
		super.msgNum = "1";
		super.headVisibility = View.VISIBLE;
		super.commitVisibility = View.GONE;
		super.commitbtncolor = R.color.blue;
		super.commitTV = "评价";
		super.msgCenterVisibility = View.VISIBLE;
		super.bottomVisibility = View.GONE;
		this.hospital = hospital;
		super.mActiveLinkVisiable = View.GONE;
		this.serviceId = serviceId;
		this.appointMode = appointMode;
		this.title = title;
		mMessageShow = View.VISIBLE;
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before super.onCreateView so the base class has the layout id when it builds
		// the view.
		layoutId = R.layout.fragment_hospitalmsg;

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Binds the @ViewInject fields and the @OnClick handler. This must come before initView
		// and initData, which dereference the injected views.
		ViewUtils.inject(this, view);
		
		mAppointCollIcon = view.findViewById(R.id.func_collection_icon);
		mAppointCollection = view.findViewById(R.id.func_collection);
		mAppointAccess = view.findViewById(R.id.func_access);

		mAppointCollection.setVisibility(View.VISIBLE);
		mAppointCollection.setOnClickListener(mAppointListener);

		mAppointAccess.setVisibility(View.VISIBLE);
		mAppointAccess.setOnClickListener(mAppointListener);

		// initData reads isSigned from the arguments, so the label block below must run after it.
		initView();
		initData();
		
		// Signed with appointMode 1 gives "确认医院", signed otherwise gives "立即预约". Any other
		// isSigned value, null included, greys the button and shows "提醒开通".
		if("1".equals(isSigned)){
			if (appointMode == 1) {
				mAppointImmediately.setText("确认医院");
			} else {
				mAppointImmediately.setText("立即预约");
			}
		}else{
			mAppointImmediately.setBackgroundColor(getActivity().getResources().getColor(R.color.btn_gray_normal));
			mAppointImmediately.setText("提醒开通");
		}


		return view;
	}

	@Override
	public void initView() {
		super.initView();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// adapterInfo sets the height to that of all the rows, so the list lays them all out instead
		// of scrolling. This lets the doctor ranking sit inside the page's own scroll.
		// setFocusable(false) stops the list from taking focus, which would make the page jump to it.
		mParams.height = 0;
		// Starts the list at zero height; adapterInfo later replaces that with the summed row
		// heights.
		mCommentList.setLayoutParams(mParams);
		mCommentList.setFocusable(false);
		
		mAppointmentHint.setText("预约免除排队困扰");
		mAppointPrice.setVisibility(View.GONE);

	}

	@Override
	@OnClick({ R.id.hospitalmsg_address_v, R.id.hospitalmsg_img_iv,
			R.id.hospitalmsg_zhe_v, R.id.hospitalmsg_phone_v,
			R.id.hospital_msg_comment_rl, R.id.lay_func_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_func_tv:
			// For an unsigned hospital the booking tap becomes a tap on the phone row, which opens
			// the call dialog.
			if(!"1".equals(isSigned)){
				hospitalmsg_phone_v.performClick();
				return;
			}
			Maps.put("hospitalId", mHospitalId);
			Maps.put("hospitalName", mHospitalName);
			Maps.put("hospitalDialog", mShareDialog);

			if (appointMode == 0) {
				// 填单方式（为点）
				if (serviceId == 3) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment(
									title,
									7,
									serviceId, 1));
				} else {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationFragment(services,
									1));
				}

			} else if (appointMode == 1) {
				// 导诊单
				if (serviceId == 3) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment(
									title,
									7,
									serviceId, 0));
				} else {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment(
									title,
									6,
									serviceId, 0));
				}

			} else {
				showToast("提交失败，请检查网络");
			}
			// Hands later booking-button taps to mAppointListener, which runs the same routing.
			mAppointImmediately.setOnClickListener(mAppointListener);
			
			break;
		case R.id.hospitalmsg_img_iv:
			if (hospitalMsg != null) {
				List<HospitalMsgPic> mPics = hospitalMsg.getPicList();
				// The gallery opens only when the hospital has at least one picture; the list is
				// passed in the bundle under "picList".
				if (mPics != null && mPics.size() > 0) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("picList", (Serializable) mPics);
					HospitalMsgImagesFragment galleryFragment = new HospitalMsgImagesFragment();
					galleryFragment.setArguments(bundle);
					((MainActivity) getActivity())
							.replaceFragment(galleryFragment);

				}
			}
			break;
		case R.id.hospitalmsg_address_v: // 定位地址
			// The map opens only when both coordinates are non-empty strings.
			if (hospitalMsg != null
					&& !TextUtils.isEmpty(hospitalMsg.getLatitude())
					&& !TextUtils.isEmpty(hospitalMsg.getLongitude())) {
				Utils.openMap(getActivity(), hospitalMsg.getLatitude(),
						hospitalMsg.getLongitude(), mHospitalName);
			}
			break;
		case R.id.hospitalmsg_zhe_v:
			// Opens the activity list whenever the displayed count is not zero.
			if (Integer.parseInt(hospitalmsg_zhenum_tv.getText().toString()) != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("hospital_id", mHospitalId);
				HospitalActiveFragment activeFragment = new HospitalActiveFragment();
				activeFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.replaceFragment(activeFragment);
			}
			break;
		case R.id.hospitalmsg_phone_v:
			// The number is kept in a field because the dialog's call button reads it later. Text
			// with spaces keeps only the first token: "111 222" becomes "111".
			hospitalPhone = hospitalmsg_phone_tv.getText().toString();
			if (!TextUtils.isEmpty(hospitalPhone)) {
				if (hospitalPhone.contains(" ")) {
					String[] phoneNumSplit = hospitalPhone.split(" ");
					if (phoneNumSplit.length > 1) {
						hospitalPhone = phoneNumSplit[0];
					}
				}
				
				View alert_view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_assess, null);
				((TextView) alert_view.findViewById(R.id.title)).setText("拨打电话");
				((TextView) alert_view.findViewById(R.id.tip)).setText(hospitalPhone);
				((TextView) alert_view.findViewById(R.id.tip_ok)).setText("呼叫");
				((TextView) alert_view.findViewById(R.id.tip_cancel)).setText("取消");
				
				alert_view.findViewById(R.id.tip_ok)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								closeDialog();

								// ACTION_CALL dials at once instead of opening the dialer, which
								// on Android requires the CALL_PHONE permission.
								Intent callIntent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + hospitalPhone));
								getActivity().startActivity(callIntent);
							}
						});
				alert_view.findViewById(R.id.tip_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								closeDialog();
							}
						});
				
				

				// The dialog is created empty and the custom view is set on its window after
				// show(). It is kept in mDialog so closeDialog can close it from either button.
				mDialog = new AlertDialog.Builder(getActivity())
						.setCancelable(true).create();
				mDialog.setCanceledOnTouchOutside(false);// 当点击AlertDialog外的区域的时候AlertDialog不消失
				mDialog.show();

				Window mWindow = mDialog.getWindow();
				mWindow.setContentView(alert_view);

			}
			break;
		case R.id.hospital_msg_comment_rl:
			// Opens the full review list only when the displayed comment count is above zero.
			if (Integer.parseInt(hospitalmsg_assessnum_tv.getText().toString()) > 0) {
				UserAssessFragment fragment = new UserAssessFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("hospital_id", mHospitalId);
				fragment.setArguments(bundle);
				((MainActivity) getActivity()).replaceFragment(fragment);
			}
		default:
			break;
		}
	}

	private AlertDialog mDialog;
	private String hospitalPhone;

	/**
	 * Acts only while the dialog is showing, so repeated calls do nothing.
	 */
	private void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	@Override
	public void initData() {
		super.initData();
		((MainActivity) getActivity()).head_commit_tv.setClickable(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to id 1 when the arguments carry no hospital_id.
			this.mHospitalId = bundle.getInt("hospital_id",1);
			mHospitalUrl = bundle.getString("hospital_url");
			mHospitalName = bundle.getString("hospital_name");
			isSigned = bundle.getString("isSigned");
			// Saving to Constan lets a later instance created without arguments show this same
			// hospital.
			Constan.hospitalId = this.mHospitalId;
			Constan.hospitalUrl = this.mHospitalUrl;
			Constan.hospitalName = this.mHospitalName;
		} else {
			// This fallback restores id, URL and name but not isSigned.
			this.mHospitalId = Constan.hospitalId;
			this.mHospitalUrl = Constan.hospitalUrl;
			this.mHospitalName = Constan.hospitalName;
		}
		mServiceAdapter = new HospitalMsgServiceAdapter(getActivity());
		if (mServerList != null) {
			mServerList.setAdapter(mServiceAdapter);
		}

		mDoctorsAdapter = new CollectDoctorsAdapter(getActivity());
		if (mCommentList != null) {
			mCommentList.setAdapter(mDoctorsAdapter);
		}
		mServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is bounds-checked against services, because the adapter and this
				// list are only kept in step inside adapterInfo.
				if (services != null && services.size() > 0
						&& services.size() > position) {
					Service mService = services.get(position);
					if (mService != null) {
						// Each of the six recognised service names opens
						// HospitalServiceDetailFragment with the same arguments; a service with
						// any other name does nothing on tap.
						if ("门诊".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode,
											isSigned));
						} else if ("疫苗".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode,
											isSigned));

						} else if ("驱虫".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode, isSigned));

						} else if ("洗澡".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode, isSigned));

						} else if ("美容".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode, isSigned));

						} else if ("寄养".equals(mService.getService())) {
							((MainActivity) getActivity())
									.replaceFragment(new HospitalServiceDetailFragment(
											services.get(position), mHospitalId,
											mHospitalName, appointMode, isSigned));
						}
					}
				}
			}
		});
		// Shows name and image from the arguments at once, before any detail data exists.
		showBaseInfo();

		// A HospitalMsg already held by this fragment instance is redrawn without a new request.
		if (hospitalMsg != null) {
			adapterInfo();
		} else {
			getHospitalInfosNet();
		}

		/* ------- 医院活动图标显示 ------- */
		if (hospital != null) {
			List<Icons> mIcons = hospital.getIcons();
			if (mIcons != null && mIcons.size() > 0) {
				for (int i = 0; i < mIcons.size(); i++) {
					Icons icon = mIcons.get(i);
					if (icon != null) {
						String iconUrl = icon.getIcon();
						ImageView mView = new ImageView(getActivity());
						int mViewSize = DensityUtil.dip2px(getActivity(), 20);
						LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
								mViewSize, mViewSize);
						mParams.leftMargin = 5;
						mView.setLayoutParams(mParams);

						if (mBitmapUtils == null) {
							// initBitmapUtils also redisplays the main hospital image as a side
							// effect.
							initBitmapUtils();
						}
						mBitmapUtils.display(mView, iconUrl);

						mIconContains.addView(mView);
					}
				}

			}
		}

		mCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mDoctorsAdapter != null) {
					List<Doctors> mDatas = mDoctorsAdapter.getDatas();
					// Rows whose doctor has no phone are ignored; the phone is passed on as the
					// doctor_id argument.
					if (mDatas != null && mDatas.size() > position) {
						Doctors mDoctors = mDatas.get(position);
						if (mDoctors != null
								&& !TextUtils.isEmpty(mDoctors
										.getDoctorPhone())) {
							Constan.from = "HospitalMsgFragment";
							Bundle bun = new Bundle();
							bun.putString("doctor_id", mDoctors.getDoctorPhone());
							DoctorMsgFragment fragment = new DoctorMsgFragment();
							fragment.setArguments(bun);
							((MainActivity) getActivity()).replaceFragment(fragment);
						}
					}
				}
			}
		});
	}

	/**
	 * Creates BitmapUtils once and configures its placeholders. Every call then reloads the
	 * hospital image from mHospitalUrl.
	 */
	private void initBitmapUtils() {
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(getActivity());
		}
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_hospital);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_hospital);
		mBitmapUtils.display(hospitalmsg_img_iv, mHospitalUrl);
	}

	private void showBaseInfo() {

		initBitmapUtils();
		hospitalmsg_name_tv.setText(mHospitalName);

	}

	/**
	 * Shows a loading dialog, created once and reused, then POSTs the hospital id and the stored
	 * "phonNum" preference (empty string when unset) through the base class's net helper.
	 */
	public void getHospitalInfosNet() {

		if (mdialog == null) {
			mdialog = DialogUtil.createLoadingDialog(getActivity(), "正在加载");
		}
		mdialog.show();

		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mHospitalId);
			obj.put("phone", SharedPreferencesUtil.getData(getActivity(),
					"phonNum", ""));
			Utils.log("查看医院信息：" + obj.toString());
			NetCallbackI netCallbackI = new getHospitalInfosNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
					+ "PetMedical/pet/HospitalDetails.do", netCallbackI);
		} catch (JSONException e) {
			// When building the request body fails, no request is sent and the loading dialog is
			// closed.
			mdialog.dismiss();
		}

	}

	/**
	 * Closes the loading dialog on both success and failure. Only success true with parseable data
	 * fills the page; a JSONException is printed and leaves the page as it was.
	 */
	class getHospitalInfosNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			/** 隐藏dialog框 **/
			if (mdialog != null) {
				if (mdialog.isShowing()) {
					mdialog.dismiss();
				}
			}
			try {
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					String data = jsonObj.getString("data");
					hospitalMsg = JSON.parseObject(data, HospitalMsg.class);
					if (hospitalMsg != null) {
						// The rating is read from the top-level response object, not from the data
						// payload.
						rtValue = (float) jsonObj.optDouble("all_star", 4.5);
						adapterInfo();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterFailure() {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
		}

	}

	/**
	 * 评价医院
	 */
	public void assess() {
		// 如果没评价就显示去评价页面
		if (hospitalMsg.getComment_state().equals("0")) {
			((MainActivity) getActivity())
					.replaceFragment(new AssessHospitalFragment(mHospitalId, 0,
							0));
		}
	}

	/**
	 * Needs hospitalMsg to be non-null. It fills every section and also sets services, the doctor
	 * adapter data and the favourite icon that the click handlers rely on.
	 */
	private void adapterInfo() {
		// Any comment_state not ending in "0" relabels the header button "已评价".
		if (!hospitalMsg.getComment_state().endsWith("0")) {
			((MainActivity) getActivity()).head_commit_tv.setText("已评价");
		}

		hospitalmsg_star_rtbar.setRating(rtValue);// 评论星级

		hospitalmsg_time_tv.setText(hospitalMsg.getOpenTime() + " - "
				+ hospitalMsg.getEndTime());// 营业时间

		// The services section shows only when the list is non-empty and its first entry has a
		// service name; otherwise it is hidden and services keeps its previous value.
		if (hospitalMsg.getServices() != null
				&& hospitalMsg.getServices().size() > 0) {
			if (hospitalMsg.getServices().get(0).getService() != null) {
				services = hospitalMsg.getServices();
				mServiceAdapter.setDatas(services);
				hospitalmsg_serveproject_v.setVisibility(View.VISIBLE);
			} else {
				hospitalmsg_serveproject_v.setVisibility(View.GONE);
			}
		} else {
			hospitalmsg_serveproject_v.setVisibility(View.GONE);
		}

		hospitalmsg_address_tv.setText(hospitalMsg.getAdress());// 医院地址

		// The activity row hides when the count is zero or less, but the count text is still set,
		// so onClick parses "0".
		if (hospitalMsg.getCountActivity() <= 0) {
			hospitalmsg_zhe_v.setVisibility(View.GONE);
		}
		hospitalmsg_zhenum_tv.setText(String.valueOf(hospitalMsg
				.getCountActivity()));// 折扣活动个数

		hospitalmsg_phone_tv.setText(hospitalMsg.getHospitalPhone());
		// The phone is also stored in Maps under "myPhome", prefixed with an empty string, so null
		// becomes the text "null".
		Maps.put("myPhome", "" + hospitalMsg.getHospitalPhone());
		// The preview shows the reviewer's phone, stars (parsed from a string) and text only when
		// the count is positive and a comment object exists. With a zero count the row also stops
		// being clickable.
		if (hospitalMsg.getCountComments() > 0) {
			HospitalMsgComment msgComment = hospitalMsg.getComment();
			if (msgComment != null) {

				// 手机号
				hospitalmsg_userphonNum_tv.setVisibility(View.VISIBLE);
				hospitalmsg_userphonNum_tv.setText(msgComment.getPhone());

				// 星级
				hospitalmsg_userStar_rtbar.setVisibility(View.VISIBLE);
				hospitalmsg_userStar_rtbar.setRating(Float
						.parseFloat(msgComment.getAll_star()));

				// 评价
				hospitalmsg_asesscontent_tv.setText(msgComment.getContents());

			} else {
				hospitalmsg_asesscontent_tv.setText("暂无评价");
			}
		} else {
			hospitalmsg_asesscontent_tv.setText("暂无评价");
			hospital_msg_comment_rl.setClickable(false);
		}
		
		hospitalmsg_assessnum_tv
				.setText(String.valueOf(hospitalMsg.getCountComments()));// 评论数个数

		hospitalmsg_introduce_et.setGravity(Gravity.LEFT);
		hospitalmsg_introduce_et.setText(hospitalMsg.getHospitalDesc());

		Utils.log("当前的医生排行榜：" + hospitalMsg.getDoctors());
		// 添加医生排行榜显示数据
		mDoctorsAdapter.setDatas(hospitalMsg.getDoctors());
		// Measures every row with an unspecified size and adds one divider per row; three 120 px
		// rows with 2 px dividers give 366 px. With that height the list shows every row without
		// scrolling.
		int height = 0;
		for (int i = 0; i < mDoctorsAdapter.getCount(); i++) {
			View row = mDoctorsAdapter.getView(i, null, mCommentList);
			row.measure(0, 0);
			height += row.getMeasuredHeight() + mCommentList.getDividerHeight();
		}
		mCommentList.getLayoutParams().height = height;
		mCommentList.requestLayout();
		// 收藏的状态
		if ("0".equals(hospitalMsg.getCollection_state())) {
			mAppointCollIcon.setImageResource(R.drawable.icon_collet_unselect);
		} else {
			mAppointCollIcon.setImageResource(R.drawable.icon_collet_selected);
		}
	}

}
