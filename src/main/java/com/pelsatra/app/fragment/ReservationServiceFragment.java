/*
 * Runs a pet-service reservation form whose visible fields, time pickers and submission depend on
 * the type passed in. onCreateView reads title, type, serviceId and pd from the arguments, then
 * either requests the user's pets (typePd 0) or restores the pet values cached in the static Maps
 * store (typePd 1). The pickers, cage buttons and chanshu all write into Maps under shared keys
 * (startTime_1 to startTime_4, longzi, mPetContact and others), and the restore and submit code
 * reads them back. isSuccess enables the commit button. On commit, types 0 to 5 replace the screen
 * with HospitalFragment, while types 6 to 8 post an order built from Maps, and reservationCallback
 * then opens BespeakSuccess or shows the server message.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.dialog.DateWindow;
import com.pelsatra.app.dialog.SelectPicPopupWindow;
import com.pelsatra.app.dialog.TimePickerListener;
import com.pelsatra.app.dialog.TimeWindow;
import com.pelsatra.app.entity.PetDetail;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.view.CircleImageView;

import datetime.DateTime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ReservationServiceFragment
 * @Description: 预约基础Fragmant
 */
@SuppressLint("ValidFragment")
public class ReservationServiceFragment extends BaseFragment {
	@ViewInject(R.id.reservation_service_mypetname)
	private TextView mPetName;// 宠物名称
	@ViewInject(R.id.reservation_service_mypetage)// 宠物年龄
	private TextView mPetAge;
	@ViewInject(R.id.reservation_service_mypettype)// 宠物品种
	private TextView mPetType;
	@ViewInject(R.id.reservation_service_mypetlogo)// 宠物图片
	private CircleImageView mPetLogo;
	@ViewInject(R.id.reservation_service_timetv)// 宠物到达提示
	private TextView mPetArriveTimeTip;
	@ViewInject(R.id.reservation_service_timeout)// 宠物离开时间
	private TextView mPetOutTime;
	@ViewInject(R.id.reservation_service_timeouttv)// 宠物离开提示
	private TextView mPetOutTimeTip;
	@ViewInject(R.id.reservation_service_timeinto)// 宠物到达时间
	private TextView mPetInfoTime;
	@ViewInject(R.id.reservation_service_agencies)// 就诊机构
	private EditText agencies;
	@ViewInject(R.id.reservation_service_agenciestv)// 就诊机构
	private TextView agenciestv;
	@ViewInject(R.id.resercvation_service_edeoctor)// 就诊医生
	private EditText theDoctor;
	@ViewInject(R.id.reservation_service_tvdoctor)// 就诊医生提示
	private TextView theDoctortv;
	@ViewInject(R.id.reservation_service_note)// 备注框
	private EditText mPetNote;
	@ViewInject(R.id.reservation_service_contact)// 联系人信息
	private EditText mPetContact;
	@ViewInject(R.id.reservation_service_commit)// 提交按钮
	private Button mButton;
	@ViewInject(R.id.reservation_service_roomsize)// 笼舍标题提示
	private TextView mPetRoomSizeTip;
	@ViewInject(R.id.reservation_service_roomcontain)// 笼舍列表
	private LinearLayout mPetRoomSize;
	/**
	 * The three frames act as cage-option buttons; they get a Cage listener only for types 5 and
	 * 7.
	 */
	@ViewInject(R.id.fl_1)
	private FrameLayout fl_1;
	@ViewInject(R.id.fl_2)
	private FrameLayout fl_2;
	@ViewInject(R.id.fl_3)
	private FrameLayout fl_3;
	/**
	 * Check marks for the selected cage; Cage toggles them and info_7 restores one from the cached
	 * longzi value.
	 */
	@ViewInject(R.id.lv_1)
	private ImageView lv_1;
	@ViewInject(R.id.lv_2)
	private ImageView lv_2;
	@ViewInject(R.id.lv_3)
	private ImageView lv_3;
	/**
	 * Cage images whose background is swapped to mark the selected option.
	 */
	@ViewInject(R.id.longziid1)
	private ImageView longzi1;
	@ViewInject(R.id.longzi2)
	private ImageView longzi2;
	@ViewInject(R.id.longz3)
	private ImageView longzi3;
	/**
	 * Order body that netReservation builds from Maps for types 6 to 8.
	 */
	private JSONObject obj = null;
	private String title;
	/**
	 * Picks which fields initView hides, which picker the arrival-time click opens, and which
	 * branch netReservation takes; cases 0 to 8 are handled.
	 */
	private int type;
	private int serviceId;
	/**
	 * For types other than 5 and 7, 0 opens a DateWindow for the arrival time and 1 opens a
	 * SelectPicPopupWindow; other values open nothing.
	 */
	private int pd; // 判断时间类型
	/**
	 * Filled by chuli from the server's pet array; only its first entry is shown.
	 */
	public static List<PetDetail> mPetList;
	/**
	 * Static, so it is shared by every instance: 0 makes the next onCreateView fetch pets and set
	 * it to 1, and 1 restores from Maps instead. Submitting a type 6 to 8 order resets it to 0.
	 */
	public static int typePd = 0;
	ImageLoader imageLoader;
	MyPetFragment myPetFragment;
	SelectPicPopupWindow timePopup;
	/**
	 * Loading dialog created on the first submission and reused afterwards; both
	 * reservationCallback paths dismiss it.
	 */
	Dialog dialog;

	/** The system recreates the form through this constructor; onCreateView reads the arguments. */
	public ReservationServiceFragment() {
		// Delegates with a null title and zero ids, so an argument bundle is still attached and
		// onCreateView can read it.
		this(null, 0, 0, 0);
	}

	/**
	 * Sets up the base title bar (back icon, hidden right icons and bottom bar), then keeps the
	 * parameters both in fields and in the argument bundle.
	 */
	public ReservationServiceFragment(String title, int type, int serviceId,
			int pd) {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		super.title = title;
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		commitVisibility = View.INVISIBLE;
		bottomVisibility = View.GONE;
		mytvcolor = R.color.blue;
		this.type = type;
		this.serviceId = serviceId;
		this.title = title;
		this.pd = pd;
		// The ids array order type, serviceId, pd must match the indices 0, 1, 2 that onCreateView
		// reads.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putIntArray("ids", new int[] { type, serviceId, pd });
		setArguments(args);
		// type_pd is static, so the form created most recently decides the extra leave-time rule
		// in isSuccess.
		type_pd = type;
	}

	// 初始化宠物信息
	NetCallbackI petsCallback = new NetCallbackI() {

		// A result of 1 hands the myBabys array to chuli. Any other result shows a prompt to add a
		// pet and hides the breed. If the array is absent, getJSONArray throws, myBabys stays null
		// and chuli shows the network toast.
		@Override
		public void jsonParse(JSONObject jsonObj) {
			int result = jsonObj.optInt("result");
			if (1 == result) {
				mPetType.setVisibility(View.VISIBLE);
				JSONArray myBabys = null;
				try {
					myBabys = jsonObj.getJSONArray("myBabys");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				chuli(myBabys);
			} else {
				mPetName.setText("暂无宠物信息,请添加宠物！");
				mPetType.setVisibility(View.GONE);
			}
			Log.e("error", "json:" + jsonObj);

		}

		@Override
		public void afterFailure() {
			// On a failed request only the breed line is hidden; the pet name keeps whatever it
			// showed.
			showToast("连接服务器失败，请检查网络！");
			mPetType.setVisibility(View.GONE);
		}

	};
	// 提交预约网络请求解析
	NetCallbackI reservationCallback = new NetCallbackI() {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// A success flag opens BespeakSuccess for the same serviceId; otherwise the server's
			// message is shown, with a default text when it is missing.
			if (jsonObj.optBoolean("success")) {
				((MainActivity) getActivity()).replaceFragment(new BespeakSuccess(
						serviceId));
			} else {
				showToast(jsonObj.optString("message", "提交失败"));
			}
			// The loading dialog is dismissed whatever the outcome, after the navigation or toast.
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void afterFailure() {
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			showToast("提交失败，请检查网络！");
		}

	};

	// 抽离NEt
	private void httpGet(JSONObject obj, String url, NetCallbackI nc) {
		// Despite the name, every request goes out as a POST through the base class's net.
		net(obj, HttpRequest.HttpMethod.POST, url, nc);
	}

	// 计算宠物的岁数加月数
	private String getDateTime(String babyBirth) {
		// The birthday string is parsed as a double and rounded to a long, then subtracted from
		// the current millis, and StringUtils formats that elapsed span. A non-numeric birthday
		// throws NumberFormatException.
		return StringUtils.getDateToString(System
				.currentTimeMillis() - Math.round(Double.valueOf(babyBirth)));
	}

	/**
	 * Turns the pet array into PetDetail objects with fastjson and shows the first pet. It caches
	 * name, image, id, birthday and breed in Maps, so info_pet can refill the form later without
	 * another request, and the id becomes babyId in the order.
	 */
	protected void chuli(JSONArray myBabys) {
		if (null != myBabys) {
			mPetList = JSON.parseArray(myBabys.toString(), PetDetail.class);
			// An empty list gets the same network toast as a missing array.
			if (0 < mPetList.size()) {
				PetDetail petDetail = mPetList.get(0);
				Maps.put("babysName", petDetail.getBaby_name());
				Maps.put("Image", petDetail.getBaby_headimg());
				Maps.put("idKey", petDetail.getId());
				Maps.put("Birthday", petDetail.getBaby_birthday());
				Maps.put("petPZ", petDetail.getName());
				mPetName.setText(petDetail.getBaby_name());
				mPetAge.setText(getDateTime(petDetail.getBaby_birthday()));
				if (null != Maps.get("petPZ")) {
					mPetType.setText(petDetail.getName());
				} else {
					mPetType.setVisibility(View.GONE);
				}
				// Re-evaluated here because the pet name has just changed, and isSuccess needs a
				// non-empty name.
				if (isSuccess(mPetContact.getText().toString(), mPetName
						.getText().toString())) {
					mButton.setBackgroundResource(R.color.main_style);
					mButton.setEnabled(true);
				} else {
					mButton.setBackgroundResource(R.color.else_style);
					mButton.setEnabled(false);
				}

				String uri = petDetail.getBaby_headimg();
				// 使用图片加载控件
				if (uri != null) {
					imageLoader.displayImage(uri, mPetLogo,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									((ImageView) view)
											.setImageResource(R.drawable.default_pet);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									((ImageView) view)
											.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
								}
							});
				} else {
					mPetLogo.setImageResource(R.drawable.default_pet);
				}
			} else {
				showToast("连接服务器失败，请检查网络！");
			}
		} else {
			showToast("连接服务器失败，请检查网络！");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutId and title are set before super.onCreateView runs.
		layoutId = R.layout.fragment_reservation_service;
		// Fields are reloaded from the arguments, so they match the bundle even when the
		// no-argument constructor created this instance.
		title = super.title = getArguments().getString("title");
		type_pd = type = getArguments().getIntArray("ids")[0];
		serviceId = getArguments().getIntArray("ids")[1];
		pd = getArguments().getIntArray("ids")[2];
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Injection must come before any use of the @ViewInject fields, including initView below
		// and chuli when the pet response arrives.
		ViewUtils.inject(this, view); 
		imageLoader = ImageLoader.getInstance();
		// This local body shadows the obj field. It carries the stored phone as user_id, the
		// stored authorization token, and asks for page 1 of 20 pets.
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id",
					SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("authorization",
					SharedPreferencesUtil.getData(getActivity(),
							"authorization", ""));
			obj.put("page_size", 20);
			obj.put("current_page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// typePd is set to 1 as soon as the request is sent. The response arrives later, and chuli
		// fills the pet views then.
		if (0 == typePd) {
			String url = Url.getBaseUrl() + "uvet/mine/mine_getMyBabys.action";
			httpGet(obj, url, petsCallback);
			typePd = 1;
		} else if (1 == typePd) {
			info_pet();
		}
		// initView runs infoTime, applies the per-type visibility and restores the cached fields.
		initView();// 初始化界面
		initData();// 初始化数据
		Log.e("error", "zoiu" + mPetContact.getText().toString()
				+ mPetName.getText().toString());
		// 键盘监听事件
		mPetContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the field is empty the hint is rebuilt with a red span over characters 7 to
				// 9, the two characters inside the parentheses of the hint text.
				if (TextUtils.isEmpty(s)) {
					SpannableString ss = new SpannableString("请输入手机号(必填)");
					ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
					ss.setSpan(fcs, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mPetContact.setHint(ss);
				}
				if (isSuccess(mPetContact.getText().toString(), mPetName
						.getText().toString())) {
					mButton.setBackgroundResource(R.color.main_style);
					mButton.setEnabled(true);
				} else {
					mButton.setBackgroundResource(R.color.else_style);
					mButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// This runs after initView, so it replaces any contact that info_4 restored with the
		// stored phone number, and the watcher above re-evaluates the button.
		mPetContact.setText((String) SharedPreferencesUtil.getData(
				getActivity(), "phonNum", ""));// 自带上个人手机号
		// While the pet request is still pending the name may be empty, which leaves the button
		// disabled until chuli runs the check again.
		if (isSuccess(mPetContact.getText().toString(), mPetName.getText()
				.toString())) {
			mButton.setBackgroundResource(R.color.main_style);
			mButton.setEnabled(true);
		} else {
			mButton.setBackgroundResource(R.color.else_style);
			mButton.setEnabled(false);
		}
		return view;
	}

	/**
	 * Refills name, age, avatar and breed from the values chuli cached, then restores the other
	 * form fields.
	 */
	private void info_pet() {
		if (null != Maps.get("babysName")) {
			mPetName.setText(Maps.get("babysName").toString());
		}
		if (null != Maps.get("Birthday")) {
			mPetAge.setText(getDateTime(Maps.get("Birthday").toString()));
		}
		if (null != Maps.get("Image")) {
			// The default pet image stands in while loading, on failure and for an empty URI. The
			// image is cached in memory and on disk, decoded as RGB_565.
			DisplayImageOptions mLoadOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_pet)
					// 加载图片时候显示的图片
					.showImageOnFail(R.drawable.default_pet)
					// 加载失败的时候显示的图片
					.showImageForEmptyUri(R.drawable.default_pet)
					// 连接地址为空的时候显示的图片
					.cacheInMemory(true)
					// 内存
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
					// 本地缓存
					.build();
			ImageLoader.getInstance().displayImage(
					Maps.get("Image").toString(), mPetLogo, mLoadOptions);
		}
		if (null != Maps.get("petPZ")) {
			mPetType.setVisibility(View.VISIBLE);
			mPetType.setText(Maps.get("petPZ").toString());
		} else {
			mPetType.setVisibility(View.GONE);
		}
		// initView calls the same restore methods again right after this, so on the typePd 1 path
		// they run twice.
		info_7();
		info_6();
		info_5();
		info_4();
		info_3();
		info_2();
		info_1();
	}

	// 构造时传入的预约类型，供 isSuccess 判断
	private static int type_pd = 0;

	/**
	 * Returns false for an empty pet name. Otherwise the phone must be an 11-digit mobile number
	 * after an optional 0, 86 or 17951 prefix, starting with one of the listed two- or three-digit
	 * groups. For example, 13812345678 and 8613812345678 match, but 12345678901 fails. Types 5 and
	 * 7 also need startTime_2 to differ from the placeholder text.
	 */
	public static boolean isSuccess(String mobiles, String petName) {
		boolean valid = true;
		if (!"".equals(petName)) {
			String phone = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
			Pattern p = Pattern.compile(phone);
			Matcher m = p.matcher(mobiles);
			if (5 == type_pd || 7 == type_pd) {
				// The placeholder is written by infoTime and by LeaveTimeListener when the leave
				// time is not after the start, so the button stays off until a valid leave time is
				// picked.
				if (!"请选择大于开始的时间".equals(Maps.get("startTime_2"))
						&& m.matches()) {
					valid = true;
				} else {
					valid = false;
				}
			} else {
				valid = m.matches();
			}
		} else {
			valid = false;
		}
		return valid;
	}

	@Override
	public void initView() {
		super.initView();
		infoTime();// 初始化时间
		switch (type) {
		case 0:
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);
			break;
		case 1:
			mPetArriveTimeTip.setText("选择入住时间");
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);

			break;
		case 2:
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);
			break;
		case 3:
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);
			break;
		case 4:
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);

			break;
		case 5:
			mPetArriveTimeTip.setText("选择到达时间");
			agenciestv.setVisibility(View.GONE);// 手动添加医院
			agencies.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			// Each frame gets its own Cage instance, which picks the option by the clicked view's
			// id.
			fl_1.setOnClickListener(new Cage());
			fl_2.setOnClickListener(new Cage());
			fl_3.setOnClickListener(new Cage());

			break;
		case 6:
			mPetArriveTimeTip.setText("选择到达时间");
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			break;
		case 7:
			mPetArriveTimeTip.setText("选择到达时间");
			theDoctortv.setVisibility(View.GONE);
			theDoctor.setVisibility(View.GONE);
			fl_1.setOnClickListener(new Cage());
			fl_2.setOnClickListener(new Cage());
			fl_3.setOnClickListener(new Cage());

			break;
		case 8:
			mPetArriveTimeTip.setText("选择到达时间");
			mPetOutTimeTip.setVisibility(View.GONE);
			mPetOutTime.setVisibility(View.GONE);
			mPetRoomSizeTip.setVisibility(View.GONE);
			mPetRoomSize.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Cached values are restored only after the visibility is settled.
		info_7();
		info_6();
		info_5();
		info_4();
		info_3();
		info_2();
		info_1();
	}

	// 从 Maps 恢复已填写的信息
	private void info_1() {
		// Cached values may be Editables stored by chanshu, hence the toString calls here and
		// below.
		if (null != Maps.get("hospitalName")) {
			agencies.setText(Maps.get("hospitalName").toString());
		}
	}

	private void info_2() {
		if (null != Maps.get("doctorName")) {
			theDoctor.setText(Maps.get("doctorName").toString());
		}
	}

	private void info_3() {
		if (null != Maps.get("mPetNote")) {
			mPetNote.setText(Maps.get("mPetNote").toString());
		}
	}

	private void info_4() {
		// Overwritten later in onCreateView by the stored phone number.
		if (null != Maps.get("mPetContact")) {
			mPetContact.setText(Maps.get("mPetContact").toString());
		}
	}

	private void info_5() {
		// For types 5 and 7, infoTime resets startTime_2 to the placeholder and startTime_4 to
		// empty each time the form is created, so this shows the placeholder followed by a space.
		if (null != Maps.get("startTime_2")) {
			mPetOutTime.setText(Maps.get("startTime_2").toString() + " "
					+ Maps.get("startTime_4"));
		}
	}

	private void info_6() {
		// Both the date-time string and its weekday must be present before the arrival label is
		// set.
		if (null != Maps.get("startTime_1") && null != Maps.get("startTime_3")) {
			mPetInfoTime.setText(Maps.get("startTime_1").toString() + " "
					+ Maps.get("startTime_3"));
		}
	}

	private void info_7() {
		// Only the matching check mark is made visible; the others and the cage backgrounds are
		// left as they are. infoTime defaults longzi to "3" for types 5 and 7.
		if (null != Maps.get("longzi")) {
			if ("1".equals(Maps.get("longzi").toString())) {
				lv_1.setVisibility(View.VISIBLE);
			} else if ("2".equals(Maps.get("longzi").toString())) {
				lv_2.setVisibility(View.VISIBLE);
			} else if ("3".equals(Maps.get("longzi").toString())) {
				lv_3.setVisibility(View.VISIBLE);
			}
		}
	}

	// 界面点击事件
	@OnClick({ R.id.reservation_service_mypet,// 点击进入宠物列表
			R.id.reservation_service_timeout,// 宠物离开时间对话框
			R.id.reservation_service_commit,// 提交预约
			R.id.reservation_service_timeinto // 时间选择对话框
	})
	public void OnClick(View view) {
		// Dispatches the xUtils-bound clicks. The pet row opens MyPetFragment with this form's
		// type, serviceId and title so the user can pick a pet and come back here.
		switch (view.getId()) {
		case R.id.reservation_service_mypet:// 宠物Fragmant
			((MainActivity) getActivity()).replaceFragment(new MyPetFragment(
					type, serviceId, title, 1));
			break;
		case R.id.reservation_service_timeinto:// 这里增加时间选择对话框
			// The keyboard is hidden before each popup so it does not cover the picker.
			closeinput();
			// Types 5 and 7 always use the TimeWindow for arrival; other types choose the popup by
			// pd.
			if (5 == type || 7 == type) {
				TimeWindow window = new TimeWindow(getContext_2(),
						new ArriveTimeListener());
				// The commit button serves as the anchor view, and the popup sits at the bottom
				// centre of the window.
				window.showAtLocation(
						(View) getActivity()
								.findViewById(R.id.reservation_service_commit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				if (0 == pd) {
					DateWindow window = new DateWindow(getContext_2(),
							new ArriveTimeListener());
					window.showAtLocation(
							(View) getActivity().findViewById(
									R.id.reservation_service_commit),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else if (1 == pd) {
					timePopup = new SelectPicPopupWindow(getContext_2(),
							new PetTimeConfirmListener());
					timePopup.showAtLocation(
							(View) getActivity().findViewById(
									R.id.reservation_service_commit),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
			}

			break;
		case R.id.reservation_service_timeout:// 时间对话框
			closeinput();
			showToast("设置离开时间");
			// Every branch opens a TimeWindow with LeaveTimeListener; only the outer choice
			// differs.
			if (5 == type || 7 == type) {
				TimeWindow window = new TimeWindow(getContext_2(),
						new LeaveTimeListener());
				window.showAtLocation(
						(View) getActivity()
								.findViewById(R.id.reservation_service_commit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				if (0 == pd) {
					TimeWindow window = new TimeWindow(getContext_2(),
							new LeaveTimeListener());
					window.showAtLocation(
							(View) getActivity().findViewById(
									R.id.reservation_service_commit),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else if (1 == pd) {
					TimeWindow window = new TimeWindow(getContext_2(),
							new LeaveTimeListener());
					window.showAtLocation(
							(View) getActivity().findViewById(
									R.id.reservation_service_commit),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.reservation_service_commit:// 提交预约
			netReservation();
			break;
		}
	}

	// 预约网络请求
	private void netReservation() {
		// chanshu first saves contact and note into Maps, which the order body reads. Types 0 to 5
		// move on to HospitalFragment; types 6 to 8 reset typePd so the next form fetches pets
		// again, show the loading dialog and post the order.
		String url = Url.getBaseUrl() + "PetMedical/Order/addOrder.do";
		chanshu();
		try {
			switch (type) {
			case 0:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 1:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 2:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 3:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 4:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 5:
				((MainActivity) getActivity())
						.replaceFragment(new HospitalFragment(1, serviceId,
								title));
				break;
			case 6:
				typePd = 0;
				if (dialog == null) {
					dialog = DialogUtil.createLoadingDialog(getActivity(),
							"提交中，请稍后");
					dialog.show();// 显示
				} else {
					dialog.show();// 显示
				}
				obj = new JSONObject();
				// The dialog is already showing when this check can stop the order; infoTime
				// normally fills startTime_1, so the check rarely fails.
				if (null == Maps.get("startTime_1")) {
					showToast("请选择时间");
					break;
				}
				// userId is the stored phone, and falls back to the typed contact when none is
				// stored.
				obj.put("userId", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", Maps.get("mPetContact").toString()));// 用户联系号码
				obj.put("serviceId", serviceId);
				obj.put("babyId", Maps.get("idKey"));
				// This holds the string built by ArriveTimeListener or infoTime, or whatever the
				// SelectPicPopupWindow returned.
				obj.put("startTime", Maps.get("startTime_1").toString());// yyyy-MM-dd HH:mm
				obj.put("endTime", "");
				obj.put("phone", Maps.get("mPetContact").toString());
				obj.put("hospitalId", Maps.get("hospitalId"));
				obj.put("remark", Maps.get("mPetNote").toString());// 备注
				obj.put("roomId", "");
				obj.put("doctorId", "");
				httpGet(obj, url, reservationCallback);
				break;
			case 7:
				typePd = 0;
				if (dialog == null) {
					dialog = DialogUtil.createLoadingDialog(getActivity(),
							"提交中，请稍后");
					dialog.show();// 显示
				} else {
					dialog.show();// 显示
				}
				obj = new JSONObject();
				if (null == Maps.get("startTime_1")) {
					showToast("请选择时间");
					break;
				}
				obj.put("serviceId", serviceId);
				obj.put("userId", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", Maps.get("mPetContact").toString()));// 用户联系号码
				obj.put("babyId", Maps.get("idKey"));
				obj.put("startTime", Maps.get("startTime_1").toString());// yyyy-MM-dd HH:mm
				// The commit button is enabled only after isSuccess accepts startTime_2, so this
				// is normally a picked leave time.
				obj.put("endTime", Maps.get("startTime_2"));
				obj.put("phone", Maps.get("mPetContact").toString());
				obj.put("hospitalId", Maps.get("hospitalId").toString());
				obj.put("doctorId", 0);
				// The cage id is "1", "2" or "3", from Cage or the default in infoTime.
				obj.put("roomId", Maps.get("longzi").toString());
				obj.put("remark", Maps.get("mPetNote").toString());// 备注
				httpGet(obj, url, reservationCallback);
				break;
			case 8:
				typePd = 0;
				if (dialog == null) {
					dialog = DialogUtil.createLoadingDialog(getActivity(),
							"提交中，请稍后");
					dialog.show();// 显示
				} else {
					dialog.show();// 显示
				}
				obj = new JSONObject();
				if (null == Maps.get("startTime_1")) {
					showToast("请选择时间");
					break;
				}
				obj.put("userId", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", Maps.get("mPetContact").toString()));// 用户联系号码
				obj.put("serviceId", serviceId);
				obj.put("babyId", Maps.get("idKey"));
				obj.put("startTime", Maps.get("startTime_1").toString());
				obj.put("endTime", "");
				obj.put("phone", Maps.get("mPetContact"));
				obj.put("hospitalId", "0");
				obj.put("remark", Maps.get("mPetNote").toString() + " ");
				obj.put("roomId", "");
				obj.put("doctorId", Maps.get("doctorId"));
				httpGet(obj, url, reservationCallback);
				break;
			}

			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + url,
					new NetCallbackI() {

						@Override
						public void jsonParse(JSONObject jsonObj) {
						}

						@Override
						public void afterFailure() {
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 有一些变量保存
	private void chanshu() {
		// Stores the Editable objects that getText returns, which is why readers call toString on
		// them.
		Maps.put("mPetContact", mPetContact.getText());
		Maps.put("mPetNote", mPetNote.getText());
	}

	// 宠物到达的时间对话框
	class ArriveTimeListener implements TimePickerListener {

		@Override
		public void onPick(DateTime time) {
			Maps.put("startTime", time);// 数据保存起来
			StringBuffer sb = new StringBuffer();
			sb.append(time.getYear() + "-");
			if (time.getMonth() < 10) {
				sb.append("0" + time.getMonth() + "-");
			} else {
				sb.append(time.getMonth() + "-");
			}
			if (time.getDay() < 10) {
				sb.append("0" + time.getDay() + " ");
			} else {
				sb.append(time.getDay() + " ");
			}
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
			String dateString = sb.toString();
			// Only the leading yyyy-MM-dd is parsed and the trailing space is ignored. The weekday
			// name comes from the EEEE pattern in the default locale.
			java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(
					dateString, new ParsePosition(0));
			String week = formatter.format(date);

			if (time.getHour() < 10) {
				sb.append("0" + time.getHour() + ":");
			} else {
				sb.append(time.getHour() + ":");
			}
			// Minutes are rounded down to a half hour: hour 9, minute 45 gives 09:30, and minute
			// 29 gives 09:00. With month 3 and day 7, the string ends -03-07 09:30.
			if (time.getMinute() < 30) {
				sb.append("00");
			} else {
				sb.append("30");
			}
			Maps.put("startTime_1", sb.toString());
			Maps.put("startTime_3", week);
			mPetInfoTime.setText(sb.toString() + " " + week);
			// 此格式适用于接口

		}
	}

	// 宠物离开的时间对话框
	class LeaveTimeListener implements TimePickerListener {

		@Override
		public void onPick(DateTime time) {
			StringBuffer sb = new StringBuffer();
			sb.append(time.getYear() + "-");
			if (time.getMonth() < 10) {
				sb.append("0" + time.getMonth() + "-");
			} else {
				sb.append(time.getMonth() + "-");
			}
			if (time.getDay() < 10) {
				sb.append("0" + time.getDay() + " ");
			} else {
				sb.append(time.getDay() + " ");
			}

			SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
			String dateString = sb.toString();
			java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(
					dateString, new ParsePosition(0));
			String week = formatter.format(date);

			if (time.getHour() < 10) {
				sb.append("0" + time.getHour() + ":");
			} else {
				sb.append(time.getHour() + ":");
			}
			if (time.getMinute() < 30) {
				sb.append("00");
			} else {
				sb.append("30");
			}

			Maps.put("startTime_2", sb.toString());// 数据保存起来
			Maps.put("startTime_4", week);
			// Without a stored start DateTime the label is left unchanged. A leave time that is
			// not after the start is kept as the placeholder, so the button stays disabled.
			if (null != Maps.get("startTime")) {
				// isBeforeDate on the stored start decides whether the pick is accepted.
				if (((DateTime) Maps.get("startTime")).isBeforeDate(time)) {
					mPetOutTime.setText(sb.toString() + " " + week);
				} else {
					mPetOutTime.setText("请选择大于开始的时间");
					Maps.put("startTime_2", "请选择大于开始的时间");
				}
				boolean ok = isSuccess(mPetContact.getText().toString(), mPetName.getText().toString());
				mButton.setBackgroundResource(ok ? R.color.main_style : R.color.else_style);
				mButton.setEnabled(ok);
			}

		}
	}

	/**
	 * 关闭输入法
	 */
	@SuppressLint("InlinedApi")
	public void closeinput() {
		// Uses the contact field's window token, so this needs the view to be attached.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPetContact.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	// 获取星期
	public static String getWeek(int offset) {
		// Calendar's DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday. Offset 0 subtracts one, so
		// Monday maps to case 1 and Sunday gives 0, which matches no case and returns an empty
		// string. Any other offset uses the unshifted value.
		String week = "";
		Calendar cal = Calendar.getInstance();
		int nowDayOfWeek = 0;
		if (0 == offset) {
			nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;// 今天是星期几
		} else {
			nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);// 今天是星期几
		}
		switch (nowDayOfWeek) {
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		case 7:
			week = "星期一";
			break;
		case 8:
			week = "星期一";
			break;
		}
		return week;
	}

	public static String getYMD(int y, int m, int d) {
		// Zero-pads month and day and ends with a space, so getYMD followed by getHM gives
		// yyyy-MM-dd HH:mm. For example, month 3 and day 7 give -03-07 followed by a space.
		StringBuffer sb = new StringBuffer();
		sb.append(y + "-");
		if (m < 10) {
			sb.append("0" + m + "-");
		} else {
			sb.append(m + "-");
		}
		if (d < 10) {
			sb.append("0" + d + " ");
		} else {
			sb.append(d + " ");
		}
		return sb.toString();
	}

	public static String getHM(int h, int m) {
		// h 9 and m 45 give 09:30, while m 5 gives 09:00; the hour is not range-checked.
		StringBuffer sb = new StringBuffer();
		if (h < 10) {
			sb.append("0" + h + ":");
		} else {
			sb.append(h + ":");
		}
		if (m < 30) {
			sb.append("00");
		} else {
			sb.append("30");
		}
		return sb.toString();
	}

	// 初始化宠物到达时间
	public void infoTime() {
		// Sets the default arrival time to now, rounded down to a half hour, only when none is
		// cached. For types 5 and 7 it always resets the leave time to the placeholder and
		// defaults the cage to option 3.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);  
		// Calendar months start at 0, hence month + 1 below.
		int month = c.get(Calendar.MONTH);  
		int day = c.get(Calendar.DATE); 
		int hour = c.get(Calendar.HOUR_OF_DAY); 
		int minute = c.get(Calendar.MINUTE);

		// Appending "" turns a missing value into the text null, so one test covers both missing
		// and empty.
		if ("".equals(Maps.get("startTime_1") + "")
				|| "null".equals(Maps.get("startTime_1") + "")) {

			Maps.put("startTime_1", getYMD(year, month + 1, day)
					+ getHM(hour, minute));
			Maps.put("startTime_3", getWeek(0));

			// This fresh DateTime is the start that LeaveTimeListener compares leave picks
			// against.
			Maps.put("startTime", new DateTime());
		}
		if (5 == type || 7 == type) {
			Maps.put("startTime_2", "请选择大于开始的时间");
			Maps.put("startTime_4", "");
			if (null == Maps.get("longzi") || "".equals(Maps.get("longzi"))) {
				Maps.put("longzi", "3");
				Maps.put("jiyang", "小型别墅");
			}
		}

	}

	class PetTimeConfirmListener implements View.OnClickListener {

		/**
		 * The two prompt texts from GetTime mean nothing was picked yet. Otherwise the same string
		 * goes into both startTime_1 and startTime_3. The popup is dismissed in every case.
		 */
		@Override
		public void onClick(View v) {
			String picked = timePopup.GetTime();
			if ("请选择日期".equals(picked)) {
				showToast("请选择日期");
			} else if ("请选择时间".equals(picked)) {
				showToast("请选择时间");
			} else {
				Maps.put("startTime_1", picked);
				Maps.put("startTime_3", picked);
				mPetInfoTime.setText(picked);
			}
			timePopup.dismiss();
		}
	}

	class Cage implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked frame's image is highlighted and the other two are reset, only its check
			// mark shows, and longzi gets the id that the type 7 order sends as roomId, with
			// jiyang holding the matching label.
			switch (v.getId()) {
			case R.id.fl_1:
				longzi1.setBackgroundResource(R.drawable.yuyueshijian);
				longzi2.setBackgroundResource(R.drawable.button_bgck_1);
				longzi3.setBackgroundResource(R.drawable.button_bgck_1);
				lv_1.setVisibility(View.VISIBLE);
				lv_2.setVisibility(View.GONE);
				lv_3.setVisibility(View.GONE);
				Maps.put("longzi", "1");
				Maps.put("jiyang", "大型别墅");
				break;
			case R.id.fl_2:
				longzi1.setBackgroundResource(R.drawable.button_bgck_1);
				longzi2.setBackgroundResource(R.drawable.yuyueshijian);
				longzi3.setBackgroundResource(R.drawable.button_bgck_1);
				lv_1.setVisibility(View.GONE);
				lv_2.setVisibility(View.VISIBLE);
				lv_3.setVisibility(View.GONE);
				Maps.put("longzi", "2");
				Maps.put("jiyang", "中型别墅");
				break;
			case R.id.fl_3:
				longzi1.setBackgroundResource(R.drawable.button_bgck_1);
				longzi2.setBackgroundResource(R.drawable.button_bgck_1);
				longzi3.setBackgroundResource(R.drawable.yuyueshijian);
				lv_1.setVisibility(View.GONE);
				lv_2.setVisibility(View.GONE);
				lv_3.setVisibility(View.VISIBLE);
				Maps.put("longzi", "3");
				Maps.put("jiyang", "小型别墅");
				break;
			}

		}
	}
}
