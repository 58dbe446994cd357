/*
 * Shows an order confirmation screen for a doctor consultation that is paid for with a coupon
 * rather than online. When the view is created, it fills the doctor header from the arguments and
 * then requests the user's coupon list. The reply sets mCoupons and hasCoupon, which control the
 * coupon checkbox listener and the confirm button. Confirming with the box checked posts a coupon
 * id and the doctor id. On success it adds a message-center entry, reads back that entry's local
 * id, shows a dialog and, one second later through intentHandler, switches to AskFragment.
 */
package com.pelsatra.app.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.dialog.MyDialog;
import com.pelsatra.app.entity.DiscountBean;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.CircleImageView;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayFragment extends BaseFragment {
	
	@ViewInject(R.id.layout_doctor_img)
	private CircleImageView mDoctorImg;
	@ViewInject(R.id.layout_doctor_name)
	private TextView mOrderName;
	@ViewInject(R.id.layout_doctor_tag_container)
	private LinearLayout mOrderTag;
	@ViewInject(R.id.func_access)
	private RelativeLayout mAccess;
	@ViewInject(R.id.func_collection)
	private RelativeLayout func_collection;
	@ViewInject(R.id.layout_doctor_price)
	private TextView mOrderPrice;
	@ViewInject(R.id.layout_doctor_comment)
	private ImageView layout_doctor_comment;
	@ViewInject(R.id.card_doctor_comment_split)
	private View mUnusedSplit;
	@ViewInject(R.id.layout_doctor_split)
	private View mUnusedSplit2;
	@ViewInject(R.id.func_total_sum)
	private TextView mPaySum;
	@ViewInject(R.id.func_total_tv)
	private TextView mPaySumtv;
	@ViewInject(R.id.lay_func_tv)
	private TextView mPay;
	@ViewInject(R.id.order_pay_online_cbox)
	private CheckBox mPayOnline;
	@ViewInject(R.id.order_pay_price_tv)
	private TextView mPayPriceTv;
	@ViewInject(R.id.order_pay_coupon_cbox)
	private CheckBox mPayCoupon;
	@ViewInject(R.id.lay_func_info)
	private TextView mPayInfo;
	
	/**
	 * Stays false until the coupon reply lists at least one coupon. While it is false, the
	 * checkbox listener unchecks the box, including on any click made before the reply arrives.
	 */
	private boolean hasCoupon;
	
	/**
	 * Fixed at 5 and never reassigned here. Every price and discount label is built from this
	 * float, so the labels read like "￥5.0".
	 */
	private float mOrderPriceValue = 5;
	private String mDoctorNameValue;
	private String mDoctorImgValue;
	private String questionCate;
	/**
	 * Null until the coupon reply is parsed. payWithCouponNet sends nothing while this is null or
	 * empty, and otherwise spends its last element.
	 */
	private List<DiscountBean> mCoupons;
    private String goods;
    
    /**
     * Sets only fields inherited from BaseFragment: title bar items, the hidden bottom bar and the
     * tab icons and colors. No views exist yet at this point.
     */
    public OrderPayFragment() {
		
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "确认订单";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		msgNum = "1";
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
		// layoutId is set before the base onCreateView is called; that call returns the view that
		// ViewUtils then injects into the annotated fields.
		layoutId = R.layout.fragment_order_pay;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		// Injection must come before initView and initData, because both use the annotated views.
		// The coupon request runs last so its reply can overwrite the labels that initData writes.
		initView();
		initData();
		myCollectionNet();
		return view;
	}
	
	@Override
	public void initView() {
		
		super.initView();
		
		mPaySum.setVisibility(View.VISIBLE);
		mPaySumtv.setVisibility(View.VISIBLE);
		mPay.setText("确认");
		mOrderPrice.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mparams.addRule(RelativeLayout.CENTER_VERTICAL);
		mPayInfo.setLayoutParams(mparams);
		mPayInfo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mAccess.setVisibility(View.GONE);
		mAccess.setVisibility(View.GONE);
		mUnusedSplit.setVisibility(View.GONE);
		mUnusedSplit2.setVisibility(View.GONE);
		layout_doctor_comment.setVisibility(View.GONE);
		mPay.setOnClickListener(onPayListener );
		func_collection.setVisibility(View.GONE);
		
		// The online option is made unclickable and kept unchecked, so the coupon box is the only
		// way the confirm button can proceed.
		mPayOnline.setClickable(false);
		mPayOnline.setChecked(false);
		mPayOnline.setSelected(false);
		mPayCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a loaded coupon the box is forced back to unchecked. That re-enters this
				// listener with isChecked false and hasCoupon false, so it is set to false once
				// more.
				if (hasCoupon) {
					if (isChecked) {
						mPayInfo.setText("已优惠" + mOrderPriceValue + "元");
						
						// With the box checked and a non-empty coupon list, the total reads
						// "￥0.0", meaning the 5 discount covers the 5 price.
						if (null != mCoupons && mCoupons.size() > 0) {
							mPayInfo.setTextColor(getResources().getColor(R.color.pink));
							mPaySum.setText("￥0.0");
						} else {
							mPayInfo.setTextColor(getResources().getColor(R.color.text_gray));
						}
					} else {
						mPayInfo.setText("已优惠0.0元");
						mPaySum.setText("￥" + mOrderPriceValue);
					}
				} else {
					buttonView.setChecked(false);
					showToast("您暂时没有问诊券，不能针对问诊");
				}
			}
		});
	}
	
	@Override
	public void initData(){
		super.initData();
		Bundle mBundle = getArguments();
		
		if (null != mBundle) {
			String doctorPhone = mBundle.getString("phone", "");
			// Keeps the second underscore-separated piece of the phone value, so "x_123" becomes
			// "123". A value with no underscore is used unchanged.
			if(!TextUtils.isEmpty(doctorPhone)&&doctorPhone.contains("_")){
				doctorPhone = doctorPhone.split("_")[1];
			}
			// This value is sent as doctorId in the payment request and to the doctor page.
			mDoctorId = doctorPhone;
			mDoctorNameValue = mBundle.getString("doctor_name", "");
			mDoctorImgValue = mBundle.getString("doctor_img", "");
			goods=mBundle.getString("doctor_goods","");
			// Defaults to "ask_question". It chooses the message title after payment and is passed
			// on to AskFragment.
			questionCate = mBundle.getString("questionCate", "ask_question");
			
			mOrderName.setText(mDoctorNameValue);
			// These labels assume the coupon applies. The coupon reply later rewrites them, for
			// example to "已优惠0.00元" when no coupon exists. None of this runs when the fragment has
			// no arguments.
			mPayInfo.setText("已优惠" + mOrderPriceValue + "元");
			mPayInfo.setTextColor(getActivity().getResources().getColor(R.color.pink));

			String totalPrice = "￥" + mOrderPriceValue;
			mOrderPrice.setText(totalPrice);
			mPaySum.setText(totalPrice);
			
			mPayPriceTv.setText("针对提问" + mOrderPriceValue + "元问诊券");
			
			ImageLoader.getInstance().displayImage(mDoctorImgValue, mDoctorImg, Constan.mLoadOptions);
			Utils.dynamicAddViews(getActivity(), mOrderTag,
					goods, -1);
		}

		
	}
	
	/**
	 * A click on either row acts on its checkbox. The coupon row toggles the box, which runs the
	 * listener, while the online row only keeps its box unchecked.
	 */
	@OnClick({R.id.order_pay_coupon, R.id.order_pay_online})
	public void orderPayMethod(View view) {
		switch (view.getId()) {
		case R.id.order_pay_coupon:
			mPayCoupon.setChecked(!(mPayCoupon.isChecked()) );
			break;
		case R.id.order_pay_online:
			mPayOnline.setChecked(false);
			mPayOnline.setSelected(false);
			break;

		default:
			break;
		}
	}
	
	
	/**********************************************************************
	 * 事件处理
	 *********************************************************************/
	private View.OnClickListener onPayListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The confirm action proceeds only through the coupon; otherwise a toast asks the user
			// to choose a payment method.
			if (mPayCoupon.isChecked() ) {
				payWithCouponNet();
			} else 
				showToast("请选择支付方式");
		}
	};
	
	/**
	 * 拼接地址
	 */
	public void myCollectionNet() {
		// The body carries the stored phone number and asks for page 1 with 15 entries, with the
		// type, isUsed and isTimed flags sent as "0". The loading dialog is kept in mDialog and is
		// dismissed by either callback.
		final JSONObject obj = new JSONObject();
		try {
			obj.put("mobileNum", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("pageSize", "15");
			obj.put("currentPage", "1");
			obj.put("type", "0");
			obj.put("isUsed", "0");
			obj.put("isTimed", "0");
			mDialog = DialogUtil.createLoadingDialog(getContext_2(), "正在加载。。。"); 
			mDialog.show();
			NetCallbackI netCallbackI = new myCollectionNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/user/queryMyActicityList.do", netCallbackI);
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class myCollectionNetCallback implements NetCallbackI{

		@Override
		public void jsonParse(JSONObject jsonObj) {
			if(null != mDialog && mDialog.isShowing()) { 
	            mDialog.dismiss(); 
	        }
			
			if (null == jsonObj || jsonObj.equals("")) {
				return;
			}
			
			try {
				// A missing "success" or "data" key throws JSONException, which is caught here.
				// The screen then keeps the labels from initData, and the button stays enabled,
				// but hasCoupon stays false.
				boolean success = jsonObj.getBoolean("success");
				if(success){
					JSONArray data = jsonObj.getJSONArray("data");
					// fastjson maps each array element to a DiscountBean. The size of the
					// resulting list decides which branch sets hasCoupon.
					mCoupons = JSON.parseArray(data.toString(),DiscountBean.class);
					// With no coupons, the confirm button is disabled and greyed, and hasCoupon is
					// cleared so the box can't be checked later.
					if(mCoupons.size()<=0){
						
						mPayPriceTv.setText("没有可用优惠券");
						
						hasCoupon = false;
						mPayCoupon.setChecked(false);
						mPayCoupon.setSelected(false);
						mPay.setEnabled(false);
						mPay.setFocusable(false);
						mPay.setBackgroundColor(Color.parseColor("#cccccc"));
						
						mPayInfo.setText("已优惠0.00元");
					}else{
						hasCoupon = true;
						mPayInfo.setTextColor(getResources().getColor(R.color.pink));
						
						// The amount 5 is written into this label directly, and the coupon count
						// is appended; three coupons give "…（还有3张可用）".
						mPayPriceTv.setText("针对问诊5元优惠券（还有" + mCoupons.size() + "张可用）");
						
						// Checking the box runs the listener with hasCoupon already true, so the
						// total becomes "￥0.0".
						mPayCoupon.setChecked(true);
					}
				}else{
					// A reply with success false disables the confirm button in the same way as an
					// empty list. It leaves hasCoupon false, so the box cannot be checked either.
					showToast("获取问诊券信息失败");
						
					mPayInfo.setText("已优惠0.00元");
					mPay.setEnabled(false);
					mPay.setFocusable(false);
					mPay.setBackgroundColor(Color.parseColor("#cccccc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void afterFailure() {
			if(null != mDialog && mDialog.isShowing()) { 
	            mDialog.dismiss(); 
	        }
			
			showToast("获取问诊券信息失败");
				
			mPayInfo.setText("您暂时没有问诊券，不能问诊");
			mPay.setEnabled(false);
			mPay.setFocusable(false);
			mPay.setBackgroundColor(Color.parseColor("#cccccc"));
		}
		
	}
	/**
	 * 拼接地址
	 */
	private void payWithCouponNet() {
		// Stops the request when the button is tapped before the coupon list has loaded or when
		// the list is empty.
		if(mCoupons==null||mCoupons.size()<=0){
			return;
		}
		final JSONObject obj = new JSONObject();
		// The last coupon in the returned list is the one spent; with three coupons, the one at
		// index 2 is sent.
		DiscountBean bean = mCoupons.get(mCoupons.size()-1);
		try {
			obj.put("userActivityId", bean.getUserActivityId());
			obj.put("doctorId", mDoctorId);
			NetCallbackI netCallbackI = new getDoctorAccessNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/question/acitivityPay.do", netCallbackI);
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 回退医生主页
	 */
	public void orderBack(){
			Bundle bundle = new Bundle();
			bundle.putString("doctor_id", mDoctorId);
			DoctorMsgFragment fragment = new DoctorMsgFragment();
			fragment.setArguments(bundle);
			((MainActivity)getActivity()).replaceFragment(fragment);
		
	}
	
	private class getDoctorAccessNetCallback implements NetCallbackI{
		
		@Override
		public void jsonParse(JSONObject jsonObj) {
			// optBoolean gives false when "success" is missing, so such a reply goes to the toast
			// branch.
			boolean success = jsonObj.optBoolean("success");
			String message = jsonObj.optString("message");
			if(success){
				JSONObject obj = jsonObj.optJSONObject("data");
				// The dialog is created on any success but is shown only when "data" is present;
				// without data, nothing further happens.
				dialog=new MyDialog(getContext_2(),R.style.MyDialog);
				if (obj != null) {
					easemobId = obj.optString("easemobId");
					quesCode = obj.optString("quesCode");
					String title = getActivity().getResources().getString(R.string.pay_visit);
					// The title defaults to pay_visit, and questionCate "re_question" switches it
					// to the subsequent string.
					if("ask_question".equals(questionCate))
						title = getActivity().getString(R.string.pay_visit);
					else if("re_question".equals(questionCate))
						title = getActivity().getString(R.string.subsequent);
					((MainActivity)getActivity()).importMsgCenter(
							"问诊消息", 
							title, 
							"3", 
							quesCode, 
							"您已支付本次提问费用，请尽快使用",
							"1",
					        System.currentTimeMillis()+"",
					        (String)SharedPreferencesUtil.getData(getActivity(), "easemob_name", "") ,
					        easemobId,
					        mDoctorNameValue
							);
					
					// The entry just imported is read back by quesCode to get its local id, which
					// is passed to AskFragment as payId.
					MsgDao mDao = new MsgDao(getActivity());
					MsgCenterBean msgItem = mDao.queryMessage(quesCode,-1);
					payId = msgItem.getId();
					dialog.show();
					// Message 35 delays the screen change by 1000 ms so the dialog stays visible
					// for about a second.
					intentHandler.sendEmptyMessageDelayed(35, 1000);
				}
			}else{
				showToast(message);
			}
			
		}
		@Override
		public void afterFailure() {
			
		}
		
	}

	/**
	 * These fields are written by the payment callback and read later by intentHandler when it
	 * builds the AskFragment arguments.
	 */
	private Dialog dialog;
	private String easemobId;
	private String quesCode;
	private int payId;
	private Dialog mDialog;
	private String mDoctorId;
	/**
	 * Handler is bound to the thread that creates the fragment, normally the main thread, so the
	 * fragment replacement runs on the UI thread. onDestroyView removes a delayed message that has
	 * not fired yet, so it never runs once the screen is gone.
	 */
	private Handler intentHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes the success dialog if it is still showing. It then passes easemobId,
			// questionCate and payId to AskFragment, which also receives the doctor name through
			// its constructor.
			if (dialog!=null&&dialog.isShowing()) {
				dialog.cancel();
				dialog.dismiss();
			}
			Bundle mPayBundle = new Bundle();
			mPayBundle.putString("easemobId", easemobId);
			mPayBundle.putString("questionCate", questionCate);
			mPayBundle.putInt("payId", payId);
			AskFragment mPayFragment = new AskFragment(mDoctorNameValue);
			mPayFragment.setArguments(mPayBundle);
			((MainActivity)getActivity()).replaceFragment(mPayFragment);
		};
	};
	
	@Override
	public void onDestroyView() {
		// Message 35 is the only message this fragment posts to the handler, so removing it
		// cancels the pending screen change.
		intentHandler.removeMessages(35);
		super.onDestroyView();
	}
	
	
}
