/*
 * Shows a paged list of nearby hospitals in a pull-to-refresh list and opens a detail fragment
 * when a row is tapped. onCreateView injects the views and runs initData, which wires the adapter
 * and list listeners, starts the location client and posts the first page request. Each request
 * reads coordinates from the static HeaderArg, which MyLocationListener overwrites on every fix,
 * and sends current_page with a page size of ten. The network callback appends parsed hospitals to
 * the adapter and posts a message to the handler, which ends the refresh indicator and advances
 * current_page.
 */
package com.pelsatra.app.fragment;

import android.app.Service;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.RecyclerListener;
import android.widget.AdapterView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.HospitalLVAdapter;
import com.pelsatra.app.entity.Hospitals;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase.Mode;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.util.Constan;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends BaseFragment{
	@ViewInject(R.id.hospital_lv)
	private PullToRefreshListView hospital_lv;
	private HospitalLVAdapter hospitalLVAdapter;
	private BitmapUtils mBitmapUtils;
	private boolean[] tabStateArr = new boolean[3];
	/**
	 * 1-based page number sent with each request; reset to 1 in onCreateView and advanced by the
	 * handler only after a successful page.
	 */
	private int current_page;
	private int mPageSize = 10;
	private String latitude,longitude;
	private View view;
	float startX;
	float startY;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Every message first ends a
	 * running refresh; arg1 1 means a page arrived, 2 means the server reported the last page, and
	 * any other value, such as 0 from afterFailure, does nothing more.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(hospital_lv!=null&&hospital_lv.isRefreshing()){
				hospital_lv.onRefreshComplete();
			}
			// 成功
			if(msg.arg1==1){
				if(hospitalLVAdapter!=null){
					
					current_page++;
					// Starting from 1, three successful loads bring current_page to 4, after which
					// pulling is switched off, so no further pull gesture starts a fourth-page
					// request.
					if(current_page==4){
						hospital_lv.setRefreshing(false);
						hospital_lv.setMode(Mode.DISABLED);
					}
					hospital_lv.onRefreshComplete();
				}
			}else if(msg.arg1==2){
				hospital_lv.onRefreshComplete();
			}
		}
	};
	/**
	 * Sets the title bar and bottom tab fields inherited from BaseFragment: only the title shows
	 * in the bar, and the hospital tab is drawn with its selected image and blue text while the
	 * other three tabs use unselected images and black text.
	 */
	public ActivityFragment() {
		super();
		this.leftVisibility = View.GONE;//左上角隐藏
		this.leftSpitVisibility = View.INVISIBLE;//左上角竖斜线隐藏
		this.title = "附近医院";//中间标题
		
		this.right1Visibility = View.INVISIBLE;//右上角隐藏
		this.right1Img = R.drawable.set;
		this.right2Visibility = View.INVISIBLE;//右上角隐藏
		this.commitVisibility = View.INVISIBLE;//右上角隐藏
		
		this.bottomVisibility = View.VISIBLE;
		
		
		this.uchongivImg = R.drawable.uchongunselect;
		this.timerImg = R.drawable.timer_unselect;
		this.hospitalImg = R.drawable.hospital_select;
		this.myImg = R.drawable.myaccount_unselect;
		
		this.uchongtvcolor =  R.color.black;
		this.timertvcolor =  R.color.black;
		this.hospitaltvcolor =  R.color.blue;
		this.mytvcolor =  R.color.black;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_hospital;
		view = super.onCreateView(inflater, container, savedInstanceState);
		//xUtils　view注入框架
		ViewUtils.inject(this, view);
		// Injection above fills hospital_lv, which initData uses at once, so it has to run first.
		// Resetting current_page here makes a recreated view start again from page 1 into the new
		// adapter that initData creates.
		current_page=1;
		initView();
		initData();
		return view;
	}
	@Override
	public void initView() {
	}
	@Override
	public void initData() {
		super.initData();
		hospitalLVAdapter = new HospitalLVAdapter(getActivity());
		hospital_lv.setAdapter(hospitalLVAdapter);
		setListConfig();
		// Location results only update HeaderArg, which the request below sends, so the first
		// request runs with the last known position.
		mLocationClient = new LocationClient(getActivity());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getActivity());
		mVibrator =(Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置坐标类型为gcj02
		// 3000000 ms equals 50 minutes between periodic location requests.
		option.setScanSpan(3000000);// 设置发起定位请求的间隔时间为3000000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		
		mLocationClient.start();
		
		getAllHospitalsNet();
	}
	/**
	 * @Title: setListConfig
	 * @Description: 设置下拉刷新、上拉加载更多属性，设置缩略图；
	 */
	private void setListConfig() {
		mBitmapUtils = new BitmapUtils(getActivity());
		hospital_lv.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,false, true));
		// When the header end is showing, pulling is switched off and the indicator closed at
		// once, yet the page request below is still made. The label is the current date and time
		// in abbreviated form.
		hospital_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新显示的lable
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (hospital_lv.isHeaderShown()) {

					hospital_lv.setMode(Mode.DISABLED);
					hospital_lv.onRefreshComplete();
				}
				getAllHospitalsNet();
				

			}
		});
		hospital_lv
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row cancels any refresh state and switches pull mode
						// off, so once the list is scrolled to its end no pull-up gesture starts
						// another load.
						hospital_lv.setRefreshing(false);
						hospital_lv.setMode(Mode.DISABLED);
					}
				});
		// Only the bottom end can be pulled, so a pull loads the next page; the labels below go to
		// that footer layout (false for start, true for end).
		hospital_lv.setMode(Mode.PULL_FROM_END);
		hospital_lv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		hospital_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		hospital_lv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		ListView actualListView = hospital_lv.getRefreshableView();
		actualListView.setRecyclerListener(new RecyclerListener(){

			@Override
			public void onMovedToScrapHeap(View view) {
				
			}
		});
		//没有数据时候显示的view
		View no_data_layout = LayoutInflater.from(
				getActivity()).inflate(
						R.layout.empty_view, null);
		no_data_layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Starts hidden; setEmptyView then shows it only while the adapter has no rows, which
		// requires it to be in the view hierarchy, hence addView on the list's parent.
		no_data_layout.setVisibility(View.GONE);
		((ViewGroup)  hospital_lv.getParent()).addView(no_data_layout);
		hospital_lv.setEmptyView(no_data_layout);
		//（2）ListView中附近的医院的item点击监听
		hospital_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// The clicked position is shifted down by one before indexing, so position
						// 1 maps to the adapter's first hospital at index 0, and that index is
						// also stored in Constan.currentLVPosition.
						Constan.currentLVPosition=position-1;
						List<Hospitals> datas = hospitalLVAdapter.getDatas();
						if(datas!=null&&datas.size()>=0){
							Hospitals mHospital = datas.get(position-1);
							if(mHospital!=null){
								Bundle bundle = new Bundle();
								// The Bundle passed as arguments holds no values.
								HospitalMsgFragment mHospitalMsgFragment = new HospitalMsgFragment("");
								mHospitalMsgFragment.setArguments(bundle);
								((MainActivity)getActivity()).replaceFragment(mHospitalMsgFragment);
							}
						}
						
					}
				});
	}
    /**请求附近医院信息接口
     * */
	private void getAllHospitalsNet() {
		// Builds the request body from the latest HeaderArg coordinates and paging state; for the
		// first load this is current_page 1 and page_size 10. A JSONException is only printed, and
		// the request is still sent with the keys added so far.
		JSONObject obj = new JSONObject();
		try {
			obj.put("longitude", HeaderArg.Lon);
			obj.put("latitude", HeaderArg.Lat);
			obj.put("current_page", current_page);
			obj.put("page_size", mPageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetCallbackI netCallbackI = new getAllHospitalsNetCallback();
		net(obj, HttpMethod.POST, Url.getBaseUrl()+"uvet/hosp/hosp_getNearHospitals.action", netCallbackI);
		
	}
	/**附近医院信息NET接口回调，将返回的医院加入列表
	 * */
	class getAllHospitalsNetCallback implements NetCallbackI{

		/**
		 * Result 1 parses allHospitals into Hospitals objects and appends them to the adapter;
		 * result 2 shows a last-page toast. Either way a message with arg1 set to that code goes
		 * to the handler, while other codes send one with arg1 left at 0.
		 */
		@Override
		public void jsonParse(JSONObject jsonObj) {
			try {
				int result = jsonObj.getInt("result");
				Message msg = handler.obtainMessage();
				msg.what = 0x123;
				switch (result) {
				case 1:
					msg.arg1 = 1;
					String hospitalsJson = jsonObj.getString("allHospitals");
					List<Hospitals> dataResult = JSON.parseArray(hospitalsJson, Hospitals.class);
					hospitalLVAdapter.addDatas(dataResult);
					break;
				case 2:
					msg.arg1 = 2;
					Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				handler.sendMessage(msg);

			} catch (JSONException e) {
				// If result is missing or not an integer, execution stops here and no message is
				// sent, so the handler does not end the refresh indicator.
				e.printStackTrace();
			}
		
		}

		@Override
		public void afterFailure() {
			
			// arg1 0 matches neither branch in the handler, so a failed request only closes the
			// refresh indicator and current_page stays the same, letting the next pull ask for
			// that page again.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each new view starts its own client in initData.
		mLocationClient.stop();
	}
	public void click_hospital(View v) {
		v.getId();
		
	}
	/**静态请求头参数，定位结果也保存在这里*/
	public static class HeaderArg{
		public static int CustomerId=800;
		
		public static String Model=Build.MODEL;
		public static String UserID;
		public static String Agency="100";
		public static String RegistrationID;
		public static String SystemVersion;
		public static String ScreenSize;
		public static String Version;
		public static String AccessMode;
		/**
		 * Lon and Lat hold fixed default coordinates until the first location callback replaces
		 * them, so requests made before a fix use these values.
		 */
		public static double Lon=118.987655639648d;
		public static double Lat=32.1110954284668d;
		public static String Address;
		public static String City;
		
		
	}
	/**百度定位*/
	private LocationClient mLocationClient = null;
	private MyLocationListener mMyLocationListener;
	private Vibrator mVibrator;
	private GeofenceClient mGeofenceClient;
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared static fields, so later requests from any instance
			// read the most recent position; address and city are filled because the option sets
			// setIsNeedAddress(true).
			HeaderArg.Address=location.getAddrStr();
			HeaderArg.City=location.getCity();
			// 获取纬度信息
			HeaderArg.Lat=location.getLatitude();
			// 获取经度信息
			HeaderArg.Lon=location.getLongitude();
		}
		
	}
	
	
	  
}
