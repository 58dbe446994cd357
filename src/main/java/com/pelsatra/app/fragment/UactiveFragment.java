/*
 * Shows an activity detail page in a web view and lets the user share it or report a share to the
 * server. The constructor sets up BaseFragment's title bar and bottom tabs. onCreateView then runs
 * initView and initData. initData copies the arguments into fields and into webUrl before
 * BaseFragment's own initData runs. activeShare and CheckUserNet both read those fields, so they
 * depend on initData having run first.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UactiveFragment extends BaseFragment{

	private View view;
	private String href,title,imageUrl,time,activityId;
	
	/**
	 * Sets the toolbar and tab fields read by BaseFragment: a back arrow on the left with no city,
	 * the active-link icon shown, the bottom bar hidden and the account tab marked in blue.
	 */
	public UactiveFragment(){
		this.leftVisibility=View.VISIBLE;
		this.leftCityNameVisiable = View.GONE;
		this.leftCityImgVisiable = View.GONE;
		this.leftImg = R.drawable.back;
		this.leftSpitVisibility = View.GONE;
		super.title="活动详情";
		this.right1Visibility=View.GONE;
		this.right1Img=R.drawable.set;
		this.right2Visibility=View.VISIBLE;
		this.right2TVVisibility = View.INVISIBLE;
		this.mActiveLinkCollect=R.drawable.active_link;
		this.mActiveLinkVisiable=View.VISIBLE;
		this.msgNumVisible=View.GONE;
		this.commitVisibility=View.INVISIBLE;
		this.bottomVisibility=View.GONE;
		this.mMessageShow=View.GONE;
		this.uchongivImg=R.drawable.uchongunselect;
		this.timerImg=R.drawable.timer_unselect;
		this.hospitalImg=R.drawable.hospital_unselect;
		this.myImg=R.drawable.myaccount_select;
		this.uchongtvcolor=R.color.black;
		this.timertvcolor=R.color.black;
		this.hospitaltvcolor=R.color.black;
		this.mytvcolor=R.color.blue;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layoutId = R.layout.fragment_uactive;
		this.view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, this.view);
		this.initView();
		this.initData();
		
		return this.view;
	}
	
	/**
	 * Requires arguments, because getArguments() returns null when none were set and the first
	 * getString would then throw. UchongFragment.enterActivity supplies all five keys, and any key
	 * missing here reads as an empty string.
	 */
	private void getDatas() {
		Bundle mBundle = this.getArguments();
		href=mBundle.getString("href","");
		title=mBundle.getString("title","");
		imageUrl=mBundle.getString("imageUrl","");
		time=mBundle.getString("time","");
		activityId=mBundle.getString("activityId","");
		if (href!=null||!"".equals(href)) {
			this.webUrl=href;
			this.mActiveLinkVisiable=View.VISIBLE;
		}
		
	}
	
	@Override
	public void initView() {
		this.webLayoutId = R.id.fragment_uactive_web;
		super.initView();
		
		
	}
	
	@Override
	public void initData() {
		// getDatas runs before super.initData so webUrl already holds the href when the base class
		// initialises.
		this.getDatas();
		super.initData();
		
	}
	
	/**
	 * 分享活动
	 */
	public void activeShare() {
			((MainActivity)getActivity()).openShare(title, href, title, imageUrl, href, title, getString(R.string.app_name), href,null, time, activityId);
	}
	
	public void CheckUserNet(){
		JSONObject obj=new JSONObject();
		
		try {
			// Reads the stored phone number under the preference key "phonNum", which is empty
			// when none is saved. A JSONException is only printed and the request is still sent.
			obj.put("mobileNum", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("acticityId", activityId);
			obj.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetCallbackI netCallbackI=new SaveShowCallback();
		net(obj, HttpRequest.HttpMethod.POST,Url.getBaseUrl()+"PetMedical/pet/saveShareInfo.do",netCallbackI);
		
	}
	
	class SaveShowCallback implements NetCallbackI{

		@Override
		public void afterFailure() {
			
			
		}

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// Only a failed save is reported, as a toast of the server's message. A null body or a
			// successful save shows nothing.
			if(jsonObj!=null){
				boolean success=jsonObj.optBoolean("success",false);
				String message=jsonObj.optString("message","");
				if(!success){
					showToast(message);
				}
			}
		
		
			
		}
		
	}
	
}
