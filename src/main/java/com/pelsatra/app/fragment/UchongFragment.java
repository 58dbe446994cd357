/*
 * Home tab: shows an auto-scrolling image banner with position dots, a horizontal list of doctors
 * and an unread-message badge, and checks the app version on start. Banner URLs, banner entries
 * and doctors live in static lists, so a new instance reuses them without a network call.
 * Otherwise getHomeInfosNet fills them, and its callback calls doctorsSet, initBannerDots and
 * bannersSet. Clicking a banner opens UactiveFragment with that entry's data, and clicking a
 * doctor opens DoctorMsgFragment. A background CheckVersionTask compares the server and local
 * version names and posts the result to the handler, which refreshes the badge.
 */
package com.pelsatra.app.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.UchongDoctorsAdapter;
import com.pelsatra.app.application.ManagerApplication;
import com.pelsatra.app.entity.Doctors;
import com.pelsatra.app.entity.LianJie;
import com.pelsatra.app.entity.UpdownInf;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.pager.AutoScrollViewPager;
import com.pelsatra.app.pager.ImagePagerAdapter;
import com.pelsatra.app.pager.OnBannerClickListener;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.UpdataInfoParser;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.HorizontalListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UchongFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	@ViewInject(R.id.uchong_vp)
	private AutoScrollViewPager uchong_vp;// 头部图片集合
	@ViewInject(R.id.main_vp_dots) private LinearLayout mVpDots;
	@ViewInject(R.id.uchong_doctor_list) private HorizontalListView mUchongDoctors;
	@ViewInject(R.id.uchong_num_tv) private TextView uchong_num_tv;
	@ViewInject(R.id.uchong_main_history)public ImageView uchong_main_history_image;
	/**
	 * These lists are static, so they outlive the fragment. initData skips the network call only
	 * when both imageUrlList and mDoctorsResult are non-null.
	 */
	private static List<String> imageUrlList;// 去端口查找过来的所有imageURL,
	private static List<Doctors> mDoctorsResult;
	/**
	 * Holds the banner entries as parsed, so enterActivity can map a clicked image URL back to its
	 * link, title, id and time.
	 */
	static List<LianJie> imgResult;
	private ImagePagerAdapter mBannerAdapter;
	private UchongDoctorsAdapter mDoctorsAdapter;
	
	private String mLocalVersion;
	private CheckVersionTask mCheckVersionTask;
	protected int position;
	/**
	 * Message codes sent by CheckVersionTask: same version, different version, or any exception
	 * while checking.
	 */
	private final int  UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT=1;
	private final int GET_UNDATAINFO_ERROR=2; 
	public UpdownInf mInfo;
	
	/** 消息处理！ */
	public Handler handler = new Handler() {
		// The Handler is created with no Looper argument, so it is bound to the looper of the
		// thread that constructs this fragment, and messages from CheckVersionTask are handled
		// there. Every message, whatever its what value, shows MainActivity's unread count on the
		// badge, or hides the badge when the count is 0.
		public void handleMessage(Message msg) {
				// getActivity() is null after detach, so a message that arrives late is dropped.
				if (!isAdded()) return;
				switch (((MainActivity)getActivity()).getUnreadCount()) {
				case 0:
					uchong_num_tv.setVisibility(View.INVISIBLE);
					break;

				default:
					uchong_num_tv.setVisibility(View.VISIBLE);
					uchong_num_tv.setText(((MainActivity)getActivity()).getUnreadCount()+"");
					break;
				}

		}
	};
	
	
	
	public UchongFragment(){
		this.leftVisibility=View.INVISIBLE;
		this.leftSpitVisibility=View.INVISIBLE;
		this.leftCityNameVisiable=View.VISIBLE;
		this.leftCityImgVisiable = View.VISIBLE;
		this.title="优宠医生";
		this.right1Visibility=View.INVISIBLE;
		this.right1Img=R.drawable.add_white;
		this.right2Visibility=View.VISIBLE;
		this.right2Img=R.drawable.msgcenter;
		this.right2TVVisibility = View.INVISIBLE;
		this.commitVisibility = View.INVISIBLE;
		this.bottomVisibility=View.VISIBLE;
		this.uchongivImg=R.drawable.uchongselect;
		this.timerImg=R.drawable.timer_unselect;
		this.hospitalImg=R.drawable.hospital_unselect;
		this.myImg=R.drawable.myaccount_unselect;
		this.uchongtvcolor=R.color.blue;
		this.timertvcolor=R.color.black;
		this.hospitaltvcolor=R.color.black;
		this.mytvcolor=R.color.black;
		this.mActiveLinkVisiable = View.GONE;
		this.mCouponSelectorVisiable = View.GONE;
		this.msgCenterVisibility = View.VISIBLE;
		this.mMessageShow = View.VISIBLE;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layoutId = R.layout.fragment_uchong;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		this.initData();
		return view;
	}
	
	
	@Override
	public void initData() {
		super.initData();
		uchong_vp.setInterval(5000);
		this.bannersSet();
		mUchongDoctors.setOnItemClickListener(this.uchongDoctorsItemListener);
		if(imageUrlList != null && mDoctorsResult != null){
			this.initBannerDots();
			this.doctorsSet();
		}else{
			this.getHomeInfosNet();
		}
		// Refreshes the badge once at start.
		this.handler.sendEmptyMessage(1);
		// 版本自动升级
		try {
			// getVersionName throws if the package is not found. That failure, like any other
			// here, is only printed, and no version check runs.
			mLocalVersion = getVersionName();
			mCheckVersionTask = new CheckVersionTask();
			// The check runs on a plain thread because it opens an HttpURLConnection, and it
			// reports back only through the handler.
			new Thread(mCheckVersionTask).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得版本名
	 * */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外信息
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packInfo.versionName;
	}

	
	/** 首页信息加载 **/
	private void getHomeInfosNet(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("lon", ManagerApplication.HeaderArg.Lon);
			obj.put("lat", ManagerApplication.HeaderArg.Lat);
			NetCallbackI netCallbackI=new getHomeInfosNetCallback();
			Utils.log("加载首页信息：" + obj.toString());
			net(obj, HttpRequest.HttpMethod.POST,Url.getBaseUrl()+"uvet/mine/mine_getHomeInfos.action",netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class getHomeInfosNetCallback implements NetCallbackI{

		@Override
		public void afterFailure() {
			
			
		}

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// Any result other than 1, including a missing field (default 0), leaves the lists and
			// views unchanged.
			int code = jsonObj.optInt("result", 0);
			if(code == 1){
				String doctors = jsonObj.optString("doctors", "");
				// Doctors are parsed with fastjson into mDoctorsResult and shown before the
				// banners are handled. An empty news field therefore returns with the doctors
				// already updated.
				if(!TextUtils.isEmpty(doctors)){
					mDoctorsResult = JSON.parseArray(doctors, Doctors.class);
					doctorsSet();
				}
				String news = jsonObj.optString("news", "");
					if(news == null || "".equals(news))return;
					imgResult = JSON.parseArray(news, LianJie.class);
					if(imgResult != null && imgResult.size() > 0){
						if(imageUrlList !=null){//防止多次切换页面，图片多次添加
							imageUrlList.clear();
						}else{
							imageUrlList = new ArrayList<String>();
						}
						// Only non-null entries with a non-empty image URL become banner pages, so
						// imageUrlList can be shorter than imgResult.
						for(int i = 0; i < imgResult.size(); i++){
							LianJie lianJie = imgResult.get(i);
							if(lianJie == null)continue;
							String imageUrl = lianJie.getImgurl();
							if(!TextUtils.isEmpty(imageUrl)){
								imageUrlList.add(imageUrl);
							}
						}
					}
					if(imageUrlList != null && imageUrlList.size() > 0){
						initBannerDots();
						bannersSet();
					}
			}
		}
		
	}
	
	private AdapterView.OnItemClickListener uchongDoctorsItemListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mDoctorsAdapter != null){
				List<Doctors> mDoctors = mDoctorsAdapter.getDatas();
				// The position must lie inside the adapter's current list. DoctorMsgFragment
				// receives the doctor's phone number as doctor_id.
				if(mDoctors != null && mDoctors.size() > 0 && mDoctors.size() > position){
					Doctors mDoctor = mDoctors.get(position);
					if(mDoctor != null){
						Constan.from = "UchongFragment";
						DoctorMsgFragment mDoctorMsgFragment = new DoctorMsgFragment();
						Bundle mBundle = new Bundle();
						mBundle.putString("doctor_id", mDoctor.getPhoneNum());
						mDoctorMsgFragment.setArguments(mBundle);
						((MainActivity)getActivity()).replaceFragment(mDoctorMsgFragment);
					}
				}
			}
				
		}
	};
	/** 初始化小点点 **/
	private void initBannerDots(){
		// Builds one 10x10 dot with 10 px margins for each banner URL, the first blue and the rest
		// gray. It does nothing when the activity is gone or finishing.
		if(getActivity() == null || getActivity().isFinishing())return;
		if(imageUrlList != null && imageUrlList.size() > 0){
			for(int i=0;i<imageUrlList.size();i++){
				LinearLayout.LayoutParams mDotParams = new LinearLayout.LayoutParams(10, 10);
				mDotParams.setMargins(10, 10, 10, 10);
				ImageView mDotView = new ImageView(getActivity());
				mDotView.setLayoutParams(mDotParams);
				if(i == 0){
					mDotView.setImageResource(R.drawable.dot_blue_shape);
				}else{
					mDotView.setImageResource(R.drawable.dot_gray_shape);
				}
				mVpDots.addView(mDotView);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll stops while paused and restarts on resume only when banner URLs exist.
		uchong_vp.stopAutoScroll();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(imageUrlList != null && imageUrlList.size() > 0)
		uchong_vp.startAutoScroll();
	}
	/** banner头部滑动监听 **/
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// Maps the virtual page of the infinite loop to a dot. For example, with 4 dots and
			// page 1073741821, 1073741821 % 4 = 1, so the second dot turns blue and the others
			// gray.
			int dotPosition = position % mVpDots.getChildCount();
			for(int i = 0; i < mVpDots.getChildCount(); i++){
				if(i == dotPosition){
					((ImageView)mVpDots.getChildAt(i)).setImageResource(R.drawable.dot_blue_shape);
				}else{
					((ImageView)mVpDots.getChildAt(i)).setImageResource(R.drawable.dot_gray_shape);
				}
			}
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageScrollStateChanged(int state) {}
	};
	/**
	 * For each banner entry whose image URL equals the clicked path and whose href is non-empty,
	 * opens UactiveFragment with the bundle keys that its getDatas reads.
	 */
	private void enterActivity(String activeUrl){
		if(TextUtils.isEmpty(activeUrl))return;
		for(int i = 0; i < imgResult.size(); i++){
			LianJie lianJie = imgResult.get(i);
			if(lianJie == null)continue;
			if(activeUrl.equals(lianJie.getImgurl())&&!TextUtils.isEmpty(lianJie.getHref())){
				UactiveFragment mUactiveFragment = new UactiveFragment();
				Bundle mBundle = new Bundle();
				mBundle.putString("href", lianJie.getHref());
				mBundle.putString("title", lianJie.getTitle());
				mBundle.putString("imageUrl", lianJie.getImgurl());
				mBundle.putString("activityId", lianJie.getActicityId());
				mBundle.putString("time", lianJie.getTime());
				mUactiveFragment.setArguments(mBundle);
				((MainActivity)getActivity()).replaceFragment(mUactiveFragment);
			}
		}
	}
	
	/** banner头部设置，开启自动滑动 **/
	private void bannersSet(){
		uchong_vp.setOnPageChangeListener(pageChangeListener);
		if(imageUrlList != null && imageUrlList.size() > 0){
			// Starts near the middle of the looping range, at a multiple of the list size, so the
			// page maps to the first image. Integer.MAX_VALUE / 2 is 1073741823; with getSize
			// giving 4, the remainder 3 is subtracted, giving page 1073741820.
			uchong_vp.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % Utils.getSize(imageUrlList));
		}
		if(mBannerAdapter == null){
			// The adapter is created only once, with infinite looping, and a banner click passes
			// the image path to enterActivity.
			mBannerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList).setInfiniteLoop(true).setItemClick(new OnBannerClickListener() {
				@Override
				public void onItemClick(String path) {
					enterActivity(path);
				}
			});
			uchong_vp.setAdapter(mBannerAdapter);
		}
		// If the adapter already reports items, it is only reattached. Otherwise it receives
		// imageUrlList and auto-scroll starts.
		if(mBannerAdapter.getCount() > 0){
			uchong_vp.setAdapter(mBannerAdapter);
		}else{
			mBannerAdapter.setDatas(imageUrlList);
			uchong_vp.startAutoScroll();
		}
		
	}
	/** 公益医生设置 **/
	private void doctorsSet(){
		// A null or empty doctor list leaves the list view as it is. Otherwise the adapter is
		// created once, filled only while it reports no items, and reattached after that.
		if(mDoctorsResult != null && mDoctorsResult.size() > 0){
			if(mDoctorsAdapter == null){
				mDoctorsAdapter = new UchongDoctorsAdapter(getActivity());
				mUchongDoctors.setAdapter(mDoctorsAdapter);
			}
			if(mDoctorsAdapter.getCount() > 0){
				mUchongDoctors.setAdapter(mDoctorsAdapter);
			}else{
				mDoctorsAdapter.setDatas(mDoctorsResult);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}
	
	public class CheckVersionTask implements Runnable{
		public void run() {
			try {
				String path=Url.getBaseUrl()+getResources().getString(R.string.url_server);
				URL url = new URL(path);
				HttpURLConnection conn= (HttpURLConnection) url.openConnection();
				// Waits at most 1000 ms to connect. A timeout, a parse failure or a missing
				// version all end in the catch, which sends GET_UNDATAINFO_ERROR.
				conn.setConnectTimeout(1000);
				InputStream is =conn.getInputStream();
				// mInfo is public and is written on this background thread.
				mInfo = UpdataInfoParser.getUpdataInfo(is);
				// Compares the server's version string with the versionName read in initData
				// before this thread started. A match sends UPDATA_NONEED, and anything else sends
				// UPDATA_CLIENT.
				if (mInfo.getVersion().equals(mLocalVersion)) {
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				} else {
					// 服务器上的版本号与本地不同
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
}
