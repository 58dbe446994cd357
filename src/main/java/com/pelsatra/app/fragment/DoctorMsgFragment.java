/*
 * Shows one doctor's profile and lets the user ask a question, book a visit, favorite the doctor
 * or open the hospital on a map. initData resolves the doctor id from an intent Task or the
 * fragment arguments, then getDoctorInfosNet fetches the profile. Its callback stores doctorMsg
 * and calls adapterInfo, which fills the views and fetches comments through getAllAccessNet, whose
 * callback caches mComments and calls adapterAccess. doctorMsg and mComments act as caches, so a
 * later initData on the same instance redraws without new requests. Handlers that navigate replace
 * the current fragment through MainActivity.
 */
package com.pelsatra.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Comment;
import com.pelsatra.app.entity.DoctorMsg;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.i.OnSelectCallBack;
import com.pelsatra.app.i.OnUnfavoriteCallBack;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生信息
 *
 */
public class DoctorMsgFragment extends BaseFragment {

	@ViewInject(R.id.doctormsg_uvet_certificate)
	private ImageView doctormsg_certificate_iv;
	@ViewInject(R.id.doctormsg_name_tv)
	private TextView doctormsg_name_tv;
	// 头像
	@ViewInject(R.id.doctormsg_headimg_iv)
	private ImageView doctormsg_headimg_iv;
	// 地址
	@ViewInject(R.id.doctormsg_address_tv)
	private TextView doctormsg_address_tv;
	// 手机
	@ViewInject(R.id.doctormsg_userphonNum_tv)
	private TextView doctormsg_userphonNum_tv;
	// 星级评分
	@ViewInject(R.id.doctormsg_userstar_score)
	private TextView mDoctorSatisfaction;
	// 总评分
	@ViewInject(R.id.item_doctor_score)
	private TextView mDoctorScore;
	@ViewInject(R.id.item_doctor_recommened_img)
	private ImageView mDoctorScoreIv;
	@ViewInject(R.id.doctormsg_tag_tv)
	private TextView doctormsg_tag_tv;
	// 专长
	@ViewInject(R.id.doctormsg_skill_tv)
	private TextView doctormsg_skill_tv;
	@ViewInject(R.id.doctormsg_isStore_tv)
	private TextView doctormsg_isStore_tv;
	// 医院
	@ViewInject(R.id.doctormsg_hospital_tv)
	private TextView mDoctorHospital;
	@ViewInject(R.id.doctormsg_desc_et)
	private TextView doctormsg_desc_et;
	@ViewInject(R.id.doctormsg_desc_quiz)
	private TextView mDoctorMsgQuiz;
	@ViewInject(R.id.doctormsg_assessnum_tv)
	private TextView doctormsg_assessnum_tv;
	@ViewInject(R.id.doctormsg_asesscontent_tv)
	private TextView doctormsg_asesscontent_tv;
	@ViewInject(R.id.doctormsg_questioncontent_tv)
	private TextView doctormsg_questioncontent_tv;
	@ViewInject(R.id.iv_customs)
	private ImageView mCollectionBt;
	// 医院地址
	@ViewInject(R.id.doctormsg_address_v)
	private LinearLayout mDoctorAddress;
	@ViewInject(R.id.fragment_doctormsg_tags)
	private TagCloudView mAccessTags;

	@ViewInject(R.id.lay_func_tv)
	private Button mDoctorReserve;


	/**
	 * Id sent to the server; after initData it holds only the part after the first underscore when
	 * the source value had one.
	 */
	private String doctor_id;
	/**
	 * Filled by adapterInfo only when the profile has a non-empty name; read when starting a
	 * reservation.
	 */
	private String doctor_name;
	private String hospit_name;
	private List<Comment> mComments;
	private DoctorMsg doctorMsg;
	/**
	 * Set only when the hosting activity's intent carried a Task; addTask copies the doctor's name
	 * and image into it, and back passes it to ChatActivity.
	 */
	private Task task;

	/**
	 * Configures the inherited header and bottom-bar fields: back arrow, title, message-center
	 * icon visible, commit hidden and bottom bar gone.
	 */
	public DoctorMsgFragment() {
		super();
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "医生信息";
		right2Img = R.drawable.msgcenter;
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.VISIBLE;
		msgCenterVisibility = View.VISIBLE;
		right2TVVisibility = View.GONE;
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
		mActiveLinkVisiable = View.GONE;

		mActiveLinkCollect = R.drawable.icon_collet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layoutId must be set before the base onCreateView runs so it works with this layout; the
		// views are injected before initView and initData touch them.
		layoutId = R.layout.fragment_doctomsg;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(DoctorMsgFragment.this, view);
		initView();
		initData();

		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// An intent Task takes priority over the fragment arguments; only when no Task is present
		// is the "doctor_id" argument read.
		Task mTask = (Task) getActivity().getIntent().getSerializableExtra("task");
		if(mTask != null){
			task = mTask;
			doctor_id = task.getDoctor_id();
			// For an id like "abc_123", split gives ["abc", "123"] and strs[1] keeps "123"; for
			// "a_b_c" it keeps "b".
			if(doctor_id.contains("_"))
			{
				String[] strs=doctor_id.split("_");
				doctor_id = strs[1];
			}
		}else{
			doctor_id = getArguments().getString("doctor_id");
			if(!TextUtils.isEmpty(doctor_id) && doctor_id.contains("_"))
			{
				String[] strs=doctor_id.split("_");
				doctor_id = strs[1];
			}
		}
		
		// A profile already loaded on this instance is redrawn directly instead of being requested
		// again.
		if (doctorMsg != null) {
			adapterInfo();
		} else {
			getDoctorInfosNet();
		}

	}

	@Override
	@OnClick({ R.id.doctormsg_address_tv })
	public void onClick(View v) {
		// Opens the map only when coordinates are present, unlike Onclick's address-row case,
		// which passes them without checking.
		if(R.id.doctormsg_address_tv == v.getId()){
			if(doctorMsg != null && !TextUtils.isEmpty(doctorMsg.getLatitude()) && !TextUtils.isEmpty(doctorMsg.getLongitude())){
				Utils.openMap(getActivity(),doctorMsg.getLatitude(),doctorMsg.getLongitude(),doctorMsg.getHospital_name());
			}
		}
	}

	/**
	 * Loading dialog created on first use and reused by later requests; every path that ends a
	 * request dismisses it.
	 */
	Dialog mdialog;

	private void getDoctorInfosNet() {
		if (null == mdialog)
			mdialog = DialogUtil.createLoadingDialog(getActivity(), StringUtils.getResInfo(R.string.loading_tips));
		mdialog.show();
		JSONObject obj = new JSONObject();
		try {
			// The request carries the doctor id and the stored "phonNum" preference, or an empty
			// string when none is stored.
			obj.put("id", doctor_id);
			obj.put("userPhone", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			Utils.log("查看医生详细信息：" + obj.toString());

			NetCallbackI netCallbackI = new getDoctorInfosNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
					+ "PetMedical/doctor/selectDoctorById.do", netCallbackI);
		} catch (JSONException e) {
			// Without this dismiss the dialog shown above would stay up, since no request is sent
			// when the JSON cannot be built.
			mdialog.dismiss();
		}
	}

	/**
	 * Handles the profile response; it dismisses the dialog first, so even a null or failed reply
	 * clears the loading state.
	 */
	class getDoctorInfosNetCallback implements NetCallbackI {
		@Override
		public void jsonParse(JSONObject jsonObj) {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
			if (jsonObj == null)
				return;
			boolean success = jsonObj.optBoolean("success", false);
			String msg = jsonObj.optString("message", "");
			if (success) {
				// The data is parsed with fastjson only when "data" is a JSON object; a missing or
				// non-object value leaves doctorMsg unchanged.
				JSONObject mJsonData = jsonObj.optJSONObject("data");
				if (mJsonData != null) {
					doctorMsg = JSON.parseObject(jsonObj.optString("data", ""), DoctorMsg.class);
					if (doctorMsg != null) {
						adapterInfo();
					}
				}
			} else {
				// On failure a toast is shown only when the server sent a non-empty message.
				if (!TextUtils.isEmpty(msg)) {
					showToast(msg);
				}
			}

		}

		@Override
		public void afterFailure() {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
		}
	}

	private void getAllAccessNet() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", doctor_id);
			NetCallbackI netCallbackI = new getDoctorAccessNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
					+ "PetMedical/pet/DoctorcommentList.do", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the comment list: a non-empty array is cached and rendered, and an empty array shows
	 * a no-reviews placeholder. A successful reply without "data" shows the server message
	 * instead.
	 */
	private class getDoctorAccessNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			boolean success = jsonObj.optBoolean("success");
			if (success) {
				JSONObject data = jsonObj.optJSONObject("data");
				String message = jsonObj.optString("message", "");
				if (data != null) {
					String comment = data.optString("comment", "");
					// An empty or missing "comment" string changes nothing on screen.
					if (!TextUtils.isEmpty(comment)) {
						mComments = JSON.parseArray(comment, Comment.class);
						if (mComments != null && mComments.size() > 0) {
							adapterAccess();
						} else {
							doctormsg_questioncontent_tv.setText("该医生暂无评价信息");
						}
					}
				} else {

					showToast(message);
				}
			}
		}

		@Override
		public void afterFailure() {
			doctormsg_questioncontent_tv.setText("加载失败");
		}
	}

	/**
	 * The quiz button requires login: an anonymous user is sent to LoginNewFragment, and
	 * Constan.from records this screen as the origin.
	 */
	@OnClick({ R.id.doctormsg_desc_quiz,R.id.doctormsg_comment_rl})
	private void doctorMsgClick(View view) {

		switch (view.getId()) {
		case R.id.doctormsg_desc_quiz:
			if (!((MainActivity)getActivity()).islogin()) {
				Constan.from = "DoctorMsgFragment";
				((MainActivity) getActivity()).replaceFragment(new LoginNewFragment());
				return;
			}
			
			// 判断医生是否在线
			if (doctorMsg != null) {
				// When the status is "0" the user must confirm in a dialog before takePayAsk runs;
				// any other status goes straight to payment.
				if ("0".equals(doctorMsg.getStatus())) { // 如果医生不在线
					Utils.showDialog(getActivity(),"当前医生不在线，可能等待时间较长，是否继续？","继续问诊", "#72C5F2", "取消", "#aaaaaa", new OnSelectCallBack() {
								@Override
								public void onSelected(boolean selected) {
									if(selected){
										takePayAsk();
									}
								}
					});

				} else {
					takePayAsk();
				}
			}

			break;
			case R.id.doctormsg_comment_rl:{
				    // The count is read back from the text that adapterAccess wrote, which is the
				    // number of loaded comments. The list opens only when that number is above
				    // zero.
				    String assessNum = doctormsg_assessnum_tv.getText().toString();
					int assessCount = 0;
					if(assessNum != null)
					{
						assessCount = Integer.parseInt(assessNum);
						if(assessCount>0){
							UserAssessFragment mFragment = new UserAssessFragment();
							Bundle mBundle = new Bundle();
							mBundle.putString("tag","doctor");
							mBundle.putString("mobileNum",doctor_id);
							mFragment.setArguments(mBundle);
							((MainActivity)getActivity()).replaceFragment(mFragment);
						}
					}
			}
			break;
		}
	}

	
	/**
	 *  问医生
	 */
	private void takePayAsk(){
		Bundle mPayBundle = new Bundle();
		mPayBundle.putInt("doctor_id", doctorMsg.getId());
		mPayBundle.putString("doctor_name", doctorMsg.getDoctor_name());
		mPayBundle.putString("doctor_img", doctorMsg.getImg_name());
		mPayBundle.putString("doctor_hospital", doctorMsg.getHospital_name());
		mPayBundle.putString("doctor_goods", doctorMsg.getGoodname());
		mPayBundle.putString("phone", doctor_id);
		mPayBundle.putString("questionCate","ask_question");
		OrderPayFragment mPayFragment = new OrderPayFragment();
		mPayFragment.setArguments(mPayBundle);
		((MainActivity) getActivity()).replaceFragment(mPayFragment);
		
	}
	
	@OnClick({R.id.iv_customs, R.id.doctormsg_address_v, R.id.lay_func_tv })
	public void Onclick(View view) {

		// Every action below needs the loaded profile, so clicks before the profile arrives are
		// ignored.
		if(doctorMsg == null)return;

		switch (view.getId()) {
            case R.id.doctormsg_address_v: {
                Utils.openMap(getActivity(),doctorMsg.getLatitude(),doctorMsg.getLongitude(),doctorMsg.getHospital_name());
                break;
            }
			case R.id.iv_customs:{
				// Sends type 0 when the doctor is not yet favorited and 2 when it is. The local
				// state and icon flip only after the server reports success.
				int type = 0;
				if (!doctorMsg.isCollectionState()){
					type = 0;
				}else {
					type = 2;
				}
				((MainActivity) getActivity()).takeCollet(doctor_id, type, new OnUnfavoriteCallBack() {
					@Override
					public void onNetCallBack(boolean success) {
						if (success) {
							if (!doctorMsg.isCollectionState()) {
								doctorMsg.setCollectionState(true);
								mCollectionBt.setImageResource(R.drawable.icon_collet_selected);
							} else {
								doctorMsg.setCollectionState(false);
								mCollectionBt.setImageResource(R.drawable.icon_collet_unselect);
							}
						}
					}
				});
				break;
			}
			case R.id.lay_func_tv:{
				// Booking is offered only for cooperating doctors ("0" means not cooperating). The
				// doctor's id, name and hospital are stored in Maps, so ReservationServiceFragment
				// or the login flow can read them later.
				if (doctorMsg != null && !"0".equals(doctorMsg.getIsCooperation())) {
					Maps.put("doctorId", doctorMsg.getDoctor_id());
					Maps.put("doctorName", doctor_name);
					Maps.put("hospitalName", hospit_name);
					if (((MainActivity)getActivity()).islogin()) {
						((MainActivity) getActivity()).replaceFragment(new ReservationServiceFragment("预约门诊", 8, 1,0));
					} else {
						((MainActivity) getActivity()).replaceFragment(new LoginNewFragment());
					}
				}

				break;
			}
		}

	}

	/**
	 * Decides where back leads. If Constan.fromToChat is "MyQuestion" and equals Constan.from, the
	 * back stack is popped; if it is "MyQuestion" but differs, UchongFragment replaces this
	 * screen, as long as the activity is not finishing. Any other value opens ChatActivity with
	 * the current task.
	 */
	public void back() {
		Utils.log("查看返回信息：" + Constan.to+" from,"+Constan.from+"  ,fromto"+Constan.fromToChat);

		if ("MyQuestion".equals(Constan.fromToChat)) {
			if (Constan.fromToChat.equals(Constan.from)) {
				getActivity().getFragmentManager().popBackStack();
			} else {
				if (getActivity() != null && getActivity() instanceof Activity
						&& !getActivity().isFinishing()) {
					((MainActivity) getActivity())
							.replaceFragment(new UchongFragment());
				}
			}
		} else {
			Intent mIntent = new Intent(getActivity(), ChatActivity.class);
			mIntent.putExtra("task", task);
			startActivity(mIntent);
		}
	}

	/**
	 * Copies the doctor's name and image into the chat task so it shows the doctor; nothing
	 * happens when either object is missing.
	 */
	public void addTask() {
		if (doctorMsg != null && task != null) {
			task.setDoctor_name(doctorMsg.getDoctor_name());
			task.setImg_name(doctorMsg.getImg_name());
		}

	}

	/**
	 * Opens the qualification image full screen; adapterInfo wires it to the certificate icon,
	 * which is shown only when that value exists.
	 */
	public void imgshow() {
		if (doctorMsg != null && ! TextUtils.isEmpty(doctorMsg.getQualification())) {
			ImgShowFragment imgs = new ImgShowFragment();
			Bundle mBundle = new Bundle();
			mBundle.putString("img", doctorMsg.getQualification());
			imgs.setArguments(mBundle);
			((MainActivity)getActivity()).replaceFragment(imgs);
		}
	}


	/**
	 * Fills every profile view from doctorMsg, which must be non-null. It also records doctor_name
	 * and hospit_name, then loads comments from the cache or the network.
	 */
	private void adapterInfo() {
		addTask();
		// A shared bitmap or the default avatar is shown first; the ImageLoader call at the end
		// then replaces it with the doctor's image URL.
		if (Constan.photo != null) {
			doctormsg_headimg_iv.setImageBitmap(Constan.photo);
		} else {
			doctormsg_headimg_iv.setImageResource(R.drawable.default_avatar);
		}
		if (!TextUtils.isEmpty(doctorMsg.getDoctor_name())) {
			doctormsg_name_tv.setText(doctorMsg.getDoctor_name());
			doctor_name = doctorMsg.getDoctor_name();
			doctormsg_tag_tv.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(doctorMsg.getQualification())) {
			doctormsg_certificate_iv.setVisibility(View.VISIBLE);
			doctormsg_certificate_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imgshow();
				}
			});
		}

		doctormsg_skill_tv.setText(doctorMsg.getGoodname());
		mDoctorHospital.setText(doctorMsg.getHospital_name());
		hospit_name = doctorMsg.getHospital_name();
		doctormsg_desc_et.setText(doctorMsg.getDoctor_desc());

		mDoctorMsgQuiz.setVisibility(View.VISIBLE);
		// A non-cooperating doctor gets a gray, unclickable quiz button with a notice, and a gray
		// reserve button; the reserve click checks the same flag.
		if("0".equals(doctorMsg.getIsCooperation())){
			mDoctorMsgQuiz.setVisibility(View.VISIBLE);
			mDoctorMsgQuiz.setClickable(false);
			mDoctorMsgQuiz.setBackgroundColor(getResources().getColor(R.color.gray));
			mDoctorMsgQuiz.setText("医生暂未开通此服务");
			mDoctorReserve.setBackgroundColor(getResources().getColor(R.color.gray));
			mDoctorReserve.setTextColor(getResources().getColor(R.color.white));
		}

		if (!TextUtils.isEmpty(doctorMsg.getAdress())) {
			mDoctorAddress.setVisibility(View.VISIBLE);
			doctormsg_address_tv.setText(doctorMsg.getAdress());
		}

		// The total score and its icon appear only for a positive value, so a doctor with a score
		// of 0 shows neither.
		if (doctorMsg.getAll_star() > 0) {
			mDoctorScore.setVisibility(View.VISIBLE);
			mDoctorScore.setText(String.valueOf(doctorMsg.getAll_star()));
			mDoctorScoreIv.setVisibility(View.VISIBLE);
		}

		
		if(!doctorMsg.isCollectionState()) {
			mCollectionBt.setImageResource(R.drawable.icon_collet_unselect);
		} else {
			mCollectionBt.setImageResource(R.drawable.icon_collet_selected);
		}
	
		// Comments already cached are redrawn directly; otherwise they are requested, and
		// adapterAccess runs from that callback.
		if (mComments != null && mComments.size() > 0) {
			adapterAccess();
		} else {
			getAllAccessNet();
		}

		ImageLoader.getInstance().displayImage(doctorMsg.getImg_name(), doctormsg_headimg_iv, Constan.mLoadOptions);
	}

	/**
	 * Shows the comment count and fills the rest from the first comment only: its star rating,
	 * tags, question, text and phone. mComments must be non-empty when this is called.
	 */
	private void adapterAccess() {
		Comment firstComment = mComments.get(0);
		if (firstComment != null) {
			doctormsg_assessnum_tv.setText(String.valueOf(mComments.size()));
			mDoctorSatisfaction.setVisibility(View.VISIBLE);
			mDoctorSatisfaction.setText(firstComment.getAll_star());
			List<Comment.Commessage> mCommessage = firstComment.getCommessage();
			if (mCommessage != null && mCommessage.size() > 0) {
				mAccessTags.setVisibility(View.VISIBLE);
				List<String> tags = new ArrayList<String>();
				// Null entries are skipped, so a list of three entries with one null produces two
				// tags.
				for (int i = 0; i < mCommessage.size(); i++) {
					Comment.Commessage commessage = mCommessage.get(i);
					if (commessage != null) {
						tags.add(commessage.getContent());
					}
					mAccessTags.setTags(tags);
				}
			}
			doctormsg_questioncontent_tv.setText("问题："
					+ firstComment.getQuestion_content());
			doctormsg_asesscontent_tv.setVisibility(View.VISIBLE);
			doctormsg_asesscontent_tv.setText(firstComment.getContents());
			if (!TextUtils.isEmpty(firstComment.getPhone())) {
				doctormsg_userphonNum_tv.setVisibility(View.VISIBLE);
				doctormsg_userphonNum_tv.setText(firstComment.getPhone());
			}
		}
	}


}
