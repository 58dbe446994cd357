/*
 * Shows the signed-in user's reservations as a paged list that is loaded five items at a time with
 * POST requests. onCreateView injects the views, initView sets up the pull-up-to-load list, and
 * initData creates the adapter and fetches page 1. Each later pull raises currentPage and fetches
 * again. The shared reservationsCallBack turns the JSON array into Reservation objects, appends
 * them to list and hands the whole list to the adapter again. On a false success flag it either
 * stops further loading or, on page 1, swaps the list for the empty-state text.
 */
package com.pelsatra.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.MyReservationAdapter;
import com.pelsatra.app.entity.Reservation;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的预约列表的Fragment
 */
public class ReservationHistoryFragment extends BaseFragment {

	/**
	 * Pull-to-load list; starts in PULL_FROM_END and is switched to DISABLED once the server
	 * reports no further pages.
	 */
	@ViewInject(R.id.universal_list)
	private PullToRefreshListView mList;
	
	/**
	 * Loading dialog built on the first request and reused after that; closeDialog dismisses it
	 * only while it is showing.
	 */
	private Dialog mdialog;
	
	@ViewInject(R.id.universal_lv)
	private TextView mEmptyText;
	
	private MyReservationAdapter mAdapter ;
	
	/**
	 * Accumulates the pages received since the view was built; each successful page is appended
	 * and the whole list is handed to the adapter again.
	 */
	private List<Reservation> list=new ArrayList<Reservation>();
	
	/**
	 * Page number of the last request. 0 means nothing has been sent yet and becomes 1 before
	 * sending; onFailure steps it back by one when it is above 1.
	 */
	int currentPage = 0;
	
	/**
	 * Item clicks are received but do nothing.
	 */
	private AdapterView.OnItemClickListener mReservateItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	
	/**
	 * Sets the inherited bar fields: back arrow on the left, both right icons, the commit button
	 * and the bottom bar hidden.
	 */
	public ReservationHistoryFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "我的预约";
		right1Visibility = View.GONE;
		right2Visibility = View.GONE;
		commitVisibility = View.GONE;
		bottomVisibility = View.GONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_list;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Injection has to run before initView and initData, which dereference mList and
		// mEmptyText.
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
		mList.getRefreshableView().setDividerHeight(20);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Current time in abbreviated date-and-time form, shown as the last-updated label.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// When the header layout is showing, the list is switched to DISABLED and the
				// refresh is ended, yet the page counter still advances and a request still goes
				// out below.
				if (mList.isHeaderShown()) {
					mList.setMode(PullToRefreshBase.Mode.DISABLED);
					mList.onRefreshComplete();
				} 
				// After page 1 has loaded, currentPage goes from 1 to 2, so the request asks for
				// page 2.
				currentPage++;
				getAllReservationsNet();
				// Runs right after the asynchronous send, so it only redraws rows already held;
				// new rows arrive through setDatas in the callback.
				mAdapter.notifyDataSetChanged();
			}
		});
		// Pulling up at the end loads the next page; the labels below belong to the footer (end)
		// loading layout.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		mList.setOnItemClickListener(mReservateItemClickListener);
	}

	@Override
	public void initData() {
		super.initData();
		
		mAdapter=new MyReservationAdapter(getActivity());
		
		mList.setAdapter(mAdapter);
		// Resets the accumulated rows and the page number so that a rebuilt view starts again from
		// page 1 instead of appending to old data.
		list = new ArrayList<Reservation>();
		currentPage = 0;
		getAllReservationsNet();
	}

	/**
	 * Posts the JSON body {userId, pageSize, currentPage} with userId read from the stored
	 * "phonNum" value; results and errors arrive in reservationsCallBack.
	 */
	private void getAllReservationsNet() {
		if(mdialog==null){
			mdialog=DialogUtil.createLoadingDialog(getActivity(), StringUtils
					.getResInfo(R.string.loading_tips));	
			mdialog.show();
		}else{
			mdialog.show();
		}
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
	
		try {
			JSONObject obj = new JSONObject();
			obj.put("userId", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			// pageSize is sent as the string "5", while currentPage is sent as a number.
			obj.put("pageSize", "5");
			
			
			// The first call after initData turns 0 into 1.
			if(currentPage==0){
				currentPage=1;				
			}
			
			obj.put("currentPage", currentPage);
			requestParams.setBodyEntity(new StringEntity(obj.toString(),
					"utf-8"));
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					Url.getBaseUrl() + "PetMedical/Order/selectOrderList.do",
					requestParams, reservationsCallBack);

		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Callback shared by every page request, so it relies on currentPage still holding the page
	 * that was asked for.
	 */
	RequestCallBack<String> reservationsCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			JSONTokener jsonParser = new JSONTokener(response.result);
			JSONObject jsonObj;
			try {
				jsonObj = (JSONObject) jsonParser.nextValue();
				// getBoolean throws JSONException when "success" is missing; the catch logs it and
				// the finally block still ends the refresh and closes the dialog.
				boolean success = jsonObj.getBoolean("success");   //获取返回结果
				if(success){    				
    				String data = jsonObj.optString("data");  

    				if(data!=null){
    					JSONArray array=new JSONArray(data);
    					for (int i = 0; i < array.length(); i++) {
    						Reservation reservation=new Reservation();
							// getInt and getString throw on a missing key, which abandons the rest
							// of the page; rows already added stay in list.
							JSONObject item= array.getJSONObject(i);
							reservation.setHospitalId(item.getInt("hospitalId"));
							reservation.setReservId(item.getInt("idKey"));
							reservation.setName(item.getString("babyName"));
							reservation.setTimer(item.getString("createTime"));
							reservation.setHospital(item.getString("hospitalName"));
							reservation.setService(item.getString("serviceName"));
							reservation.setStatus(item.getInt("status"));
							reservation.setAddress(item.getString("address"));
							reservation.setLatitude(item.getString("latitude"));							
							reservation.setLongitude(item.getString("longitude"));
							
							list.add(reservation);
						}
    					// The whole accumulated list is passed, so after page 2 the adapter holds
    					// rows 1 to 10.
    					mAdapter.setDatas(list);
    				}else{
    					showToast("没有更多数据");
    					mList.setMode(PullToRefreshBase.Mode.DISABLED);    							
    				}  			
				}
				// A false flag beyond page 1 is read as the end of the data; on page 1 it means
				// there are no reservations, and the empty text replaces the list.
				if(!success){
					if(currentPage!=1){
						showToast("没有更多数据");
						mList.setMode(PullToRefreshBase.Mode.DISABLED);
					}else{
						mList.setVisibility(View.GONE);
						mEmptyText.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Runs whether parsing succeeded or threw, so the pull spinner and the dialog
				// never stay up after a response.
				mList.onRefreshComplete();	
				closeDialog();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The page that failed is asked for again on the next pull.
			if (currentPage > 1) {
				// A failure on page 3 drops the counter to 2, so the next pull's increment asks
				// for 3 again.
				currentPage--;
			}
			mList.onRefreshComplete();
			closeDialog();
			showToast("连接服务器失败，请检查网络！");
		}

	};

	

	/**
	 * Safe to call when the dialog was never created or is already hidden.
	 */
	private void closeDialog() {
		if(mdialog!=null&&mdialog.isShowing()){
			mdialog.dismiss();
		}
	}
}
