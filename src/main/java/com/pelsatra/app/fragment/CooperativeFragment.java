/*
 * Lists partner download entries fetched from the server and opens an entry's link in a browser
 * when it is tapped. On view creation initData attaches an empty CooperativeAdapter and posts
 * systemType "android" to the apply-list endpoint. The callback maps the data array to
 * Cooperations, fills the adapter and only then installs the row click handler. A failed request
 * is ignored and shows nothing, while a reply marked unsuccessful shows its message as a toast.
 */
package com.pelsatra.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.CooperativeAdapter;
import com.pelsatra.app.entity.Cooperations;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************
 * 功能说明: 合作下载
 *
 *****************************************/
public class CooperativeFragment extends BaseFragment {
    /**
     * Filled by ViewUtils.inject in onCreateView, which must happen before initData calls
     * setAdapter on it.
     */
    @ViewInject(R.id.cooperative_list)private ListView mList;
    private CooperativeAdapter mAdapter;
    private List<Cooperations> mDatas;

    public CooperativeFragment() {
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "合作下载";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1" ;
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
		layoutId = R.layout.fragment_cooperative;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this,view);
		initView();
		initData();
		//允许主线程联网
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
        StrictMode.setThreadPolicy(policy);  
		return view;
	}

    @Override
	public void initData() {
		super.initData();
		mAdapter = new CooperativeAdapter(getActivity());
		mList.setAdapter(mAdapter);
		reqDatas();
	}

	private void reqDatas() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("systemType", "android");
			NetCallbackI netCallbackI = new getAllCooperationsNetCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/apply/getApplyList.do", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * afterFailure does nothing, so a failed request leaves the list empty with no message.
	 */
	class getAllCooperationsNetCallback implements NetCallbackI{
		@Override
		public void afterFailure() {
		}
		@Override
		public void jsonParse(JSONObject jsonObj) {
			if(jsonObj != null){
				boolean success = jsonObj.optBoolean("success",false);
				String message = jsonObj.optString("message","");
				if(success){
					String data = jsonObj.optString("data");
					if(data != null){
						// fastjson maps the data text to Cooperations; an empty result leaves the
						// adapter empty and the list without a click handler.
						final List<Cooperations> mCooperations = JSON.parseArray(data, Cooperations.class);
						if(mCooperations != null && mCooperations.size() > 0){
							if(mAdapter != null){
								mAdapter.setDatas(mCooperations);
							}
							// Set only after a non-empty list arrives, so taps before the data
							// loads do nothing. position indexes the list directly since this
							// ListView has no header.
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									//指定要访问的网络路径.
									 Uri uri = Uri.parse(mCooperations.get(position).getUrl());
									
									//创建一个上网的意图，并将网络路径传递给它. 调用系统自带的浏览器.
									Intent it = new Intent(Intent.ACTION_VIEW,uri);
									
									//启动意图.
									startActivity(it);
								}
							});
						}
					}
				}else{
					// Shows the server's message, which is "" when the reply has no message field.
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
