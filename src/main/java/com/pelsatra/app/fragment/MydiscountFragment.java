/*
 * Shows the user's coupons (type 0) or checkup vouchers (type 1) in a pull-to-refresh list and
 * loads them page by page, 15 rows at a time. myCollectionNet builds a POST request, and the state
 * flag decides which type is asked for and which callback parses the reply. Each callback advances
 * its own page counter, caches the first page in couponList or checkupList, and appends later
 * pages to the shared adapter. Each callback also posts to the handler, which refreshes the
 * adapter and ends the pull animation. setType switches between the two types and reuses a cached
 * first page when one exists.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.DiscountFragmentAdapter;
import com.pelsatra.app.entity.DiscountBean;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MydiscountFragment extends BaseFragment{


	/**
	 * Injected by ViewUtils.inject in onCreateView, so it is null until then.
	 */
	@ViewInject(R.id.collectedhospital_lv)
	private PullToRefreshListView collectedhospital_lv ;
	private DiscountFragmentAdapter discountAdapter ;
	/**
	 * False selects coupons (type 0, page) and true selects checkup vouchers (type 1, pagetwo).
	 */
	public boolean state = false;
	/**
	 * Number of the next page to request, and each counter only goes up. Once a first page has
	 * arrived, the value 2 marks the first page and values above 2 mark later pages.
	 */
	public int page  = 1 ;
	public int pagetwo  = 1 ;
	private List<DiscountBean> couponList;
	private List<DiscountBean> checkupList;
	private Message msg ;
	private Animation animation;
	private LayoutAnimationController controller;
	/**
	 * A message with what 0 and arg1 1 refreshes the adapter, and any other arg1 shows a
	 * connection-failure toast. Every message, whatever its what, also ends a running pull
	 * refresh.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (msg.arg1==1) {
					if (discountAdapter!=null) {
						discountAdapter.notifyDataSetChanged();
					}
				}else {
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}
			}
			if (collectedhospital_lv.isRefreshing()) {
				collectedhospital_lv.onRefreshComplete();
			}
		};
	};

	/**
	 * Sets the header and tab fields that BaseFragment reads: a back icon on the left, hidden
	 * right-hand buttons, no bottom bar, the account tab selected and the coupon selector shown.
	 */
	public MydiscountFragment (){
		super.leftVisibility = View.VISIBLE;
		super.leftImg   = R.drawable.back;
		super.title = "";
		super.right1Visibility = View.INVISIBLE;  
		super.right1Img= R.drawable.set;
		super.right2Visibility = View.INVISIBLE;
		super.msgNum = "1";
		super.right3Visibility = View.INVISIBLE;
		super.commitVisibility = View.INVISIBLE;
		super.bottomVisibility = View.GONE;
		super.uchongivImg = R.drawable.uchongunselect ;
		super.timerImg    = R.drawable.timer_unselect ;
		super.hospitalImg =R.drawable.hospital_unselect ;
		super.myImg       =R.drawable.myaccount_select ;
		super.uchongtvcolor = R.color.black ;
		super.timertvcolor    = R.color.black ;
		super.hospitaltvcolor =R.color.black ;
		super.mytvcolor       =R.color.blue ;
		super.mCouponSelectorVisiable= View.VISIBLE ;
		super.mCollectionSelectorVisiable = View.GONE ;


	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set before super.onCreateView, which receives the layout through this inherited field.
		layoutId = R.layout.my_discount_fragment ;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Must come before initView and initData, because both use the injected list view.
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view ;
	}
	private void initAnimation() {

		// Rows fade in from transparent to opaque over 600 ms. A delay of 1 starts each row one
		// full duration after the one before it.
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(600);
		controller = new LayoutAnimationController(animation, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		((ViewGroup) collectedhospital_lv.getParent())
				.setLayoutAnimation(controller);
		// Invalidating makes the list rebuild its rows, so the layout animation set on the parent
		// plays again.
		discountAdapter.notifyDataSetInvalidated();

	}
	

	/**
	 * 我的优惠券
	 */
	public void myCollectionNet(){

		JSONObject json = new JSONObject();
		try {
			// Falls back to an empty phone number when none is stored.
			json.put("mobileNum", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			json.put("pageSize","15");

			NetCallbackI netcallback = null ;
			// Both the type and the page sent come from state, so a refresh always loads the next
			// page of whichever type is showing.
			if (!state) {
				json.put("type",0);//0：优惠券 ，1：体检券
				json.put("currentPage",page);//当前页

				netcallback = new MyCashNetCallback();
			}else {
				json.put("type",1);
				json.put("currentPage",pagetwo);

				netcallback = new MyHosNetCallback();
			}
			Utils.log("提交数据为："+json.toString());
			net(json, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/user/queryMyActicityList.do",netcallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


		@Override
    	public void initData() {
    		// The first request is sent before the adapter is created. The callbacks use
    		// discountAdapter, so they depend on this method finishing before the reply arrives.
    		super.initData();
    		myCollectionNet();
    		// Replaces the shared hospital list with an empty one each time the view is built.
    		Constan.hospitalList = new ArrayList<>();
			discountAdapter = new DiscountFragmentAdapter(getActivity()) ;
    		 collectedhospital_lv.setAdapter(discountAdapter);
    		 collectedhospital_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

    			 @Override
    			 public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    				 String label = DateUtils.formatDateTime(getActivity()
    						 .getApplicationContext(), System.currentTimeMillis(),
    						 DateUtils.FORMAT_SHOW_TIME
    						 | DateUtils.FORMAT_SHOW_DATE
    						 | DateUtils.FORMAT_ABBREV_ALL);
    				 // 显示上次刷新时间
    				 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
    						 label);
					// When the pull came from the header, pulling is switched off and the refresh
					// ends at once, yet a request is still sent below.
					if (collectedhospital_lv.isHeaderShown()) {
						collectedhospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
					   collectedhospital_lv.onRefreshComplete();
				}
					
    				 myCollectionNet(); 

    			 }

    		 });

    		 // Only pulling past the last row refreshes, and that loads the next page.
    		 collectedhospital_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    		 // The flags (false, true) pick the loading layout at the end of the list, so these
    		 // labels apply to the footer.
    		 collectedhospital_lv.getLoadingLayoutProxy(false, true)
    		 .setPullLabel(getString(R.string.pull_to_load));
    		 collectedhospital_lv.getLoadingLayoutProxy(false, true)
    		 .setRefreshingLabel(getString(R.string.loading));
    		 collectedhospital_lv.getLoadingLayoutProxy(false, true)
    		 .setReleaseLabel(getString(R.string.release_to_load));
    		

    	}
		
		/**
		 * Needs discountAdapter, so it must not run before initData. A nonempty cached first page
		 * is shown again without a request, and otherwise the current page of the chosen type is
		 * requested.
		 */
		public void setType(Boolean isCheckup) {
	         state = isCheckup ;
	         if (state) {
	        	 if (checkupList!=null&&checkupList.size()>0) {
	        		 discountAdapter.setDatas(checkupList) ;
				}else {
			         myCollectionNet();
				}
			} else {
				if ( couponList!=null&&couponList.size()>0) {
	        		 discountAdapter.setDatas( couponList) ;
				}else {
			         myCollectionNet();
				}
			}
		
	}
		
		
		/**
		 * 代金券网络请求
		 */
		class MyCashNetCallback  implements NetCallbackI {
			@Override
			public void jsonParse(JSONObject jsonObj) {
				// obtainMessage leaves what at 0, and the message is sent before the reply is
				// read, so the spinner stops even when success is false or parsing fails.
				msg = handler.obtainMessage();
				msg.arg1 =1;
				handler.sendMessage(msg);
				try {
					// getBoolean throws when "success" is missing. The catch below then leaves the
					// list unchanged.
					boolean success = jsonObj.getBoolean("success");
					if(success){
						JSONArray array = jsonObj.getJSONArray("data");
						List<DiscountBean> discounts = JSON.parseArray(array.toString(),DiscountBean.class);
						if (discounts.size()>0) {
							// Trace: page 1, and a first reply with 15 rows makes it 2, so those
							// rows replace couponList. A second nonempty reply makes it 3, so its
							// rows are appended.
							page++;
						}else {
							showToast("已没有更多优惠券");
						}
						// A page counter above 2 means at least two pages have arrived, so the
						// rows are appended. Otherwise the first page replaces couponList, or the list
						// is left unchanged if the reply was empty.
						if (page>2&&discounts!=null&&discounts.size()>0) {
							discountAdapter.addDatas(discounts);
						}else {
							if (discounts!=null&&discounts.size()>0) {
								couponList= discounts ;
							}
							discountAdapter.setDatas(couponList);
						}
						// Right after the first nonempty page, page equals 2, so the fade-in
						// plays. The test also passes when pagetwo equals 2.
						if (discounts!=null&&discounts.size()>0&&(page==2||pagetwo==2)) { 
							Utils.log("查看页面是否显示："+page+" ,,,"+pagetwo);
							initAnimation();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void afterFailure() {
				// Only a toast is shown here, so the page counter does not change.
				showToast("获取优惠券失败");
			}

		}
		
		/**
		 * 体检券网络请求
		 */
		class MyHosNetCallback  implements NetCallbackI {
			@Override
			public void jsonParse(JSONObject jsonObj) {
				msg = handler.obtainMessage();
				msg.arg1 =1;
				handler.sendMessage(msg);
				try {
					boolean success = jsonObj.getBoolean("success");
					if(success){
						JSONArray array = jsonObj.getJSONArray("data");
						List<DiscountBean> discounts = JSON.parseArray(array.toString(),DiscountBean.class);
						if (discounts.size()>0) {
							// Advanced even if the user has switched back to coupons before the
							// reply arrives.
							pagetwo++;
						}else {
							showToast("已没有更多优惠券");
						}
						// As for type 0, a counter above 2 means a later page, whose rows are
						// appended. Only rows whose type equals "4" are appended.
						if (pagetwo>2&&discounts!=null&&discounts.size()>0) {
							// Rows are added only while the checkup type is still selected. A
							// reply that arrives after switching back leaves the adapter alone.
							if (state) {
								ArrayList<DiscountBean> newDisBeans = new ArrayList<DiscountBean>();
								for (int i = 0; i < discounts.size(); i++) {
									// Only later pages are filtered, while the first page below is
									// cached and shown unfiltered.
									if (discounts.get(i).getType().equals("4")) {
										newDisBeans.add(discounts.get(i));
									}
									
								}
								discountAdapter.addDatas(newDisBeans);
							}
						}else {
							if (state) {
								if (discounts!=null&&discounts.size()>0) {
									checkupList= discounts ;
								}
								discountAdapter.setDatas(checkupList);
							}
						}
						// Unlike the coupon callback, this runs even when the reply was empty.
						if (page==2||pagetwo==2) {
							initAnimation();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void afterFailure() {
				showToast("获取优惠券失败");
			}

		}


	
}
