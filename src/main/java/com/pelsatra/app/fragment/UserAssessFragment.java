/*
 * Shows a list of user comments for either a doctor or a hospital, chosen by the "tag" argument in
 * the fragment's Bundle. onCreateView injects the views and then runs initData, which sets up
 * pull-from-end loading, picks the adapter that matches the tag and sends the first request. Each
 * pull-up calls getAllAccessNet again. That method posts an id to one of two endpoints and passes
 * the response to a matching callback, which ends the refresh state and gives the parsed Comment
 * list to its adapter. The tag decides both the adapter and the callback: the hospital callback
 * writes to mAdapter and the doctor callback to mDocAdapter.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.UserAccessAdapter;
import com.pelsatra.app.adapter.UserAccessDoctorAdapter;
import com.pelsatra.app.entity.Comment;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 用户评价
 */
public class UserAssessFragment extends BaseFragment {
    @ViewInject(R.id.userassess_lv)
    private PullToRefreshListView userassess_lv;
    private UserAccessAdapter mAdapter;
    /**
     * Static, so every instance of this fragment shares one value.
     */
    private static int mTotalPages;
    /**
     * Starts at 1 and is compared with mTotalPages to decide whether to send another request.
     */
    protected int mCurrentPage = 1;
    /**
     * Holds the arguments saved in initData. getAllAccessNet reads "tag", "mobileNum" and
     * "hospital_id" from it and sends nothing when it is null.
     */
    private Bundle bundle;
    private UserAccessDoctorAdapter mDocAdapter;

    /**
     * Sets the base-class fields for the title bar and tabs: a back image on the left, both right
     * buttons hidden, the commit and bottom bars gone, and the hospital tab drawn as selected in
     * blue.
     */
    public UserAssessFragment() {
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "用户评价";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";
        commitVisibility = View.GONE;
        bottomVisibility = View.GONE;
        uchongivImg = R.drawable.uchongunselect;
        timerImg = R.drawable.timer_unselect;
        hospitalImg = R.drawable.hospital_select;
        myImg = R.drawable.myaccount_unselect;
        uchongtvcolor = R.color.black;
        timertvcolor = R.color.black;
        hospitaltvcolor = R.color.blue;
        mytvcolor = R.color.black;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_userasses;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @ViewInject fields from the inflated view. It must run before initData,
        // because setListConfig uses userassess_lv.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        setListConfig();
        bundle = getArguments();
        if (bundle != null) {
            //加载数据适配器
            if ("doctor".equals(bundle.getString("tag"))) {
                mDocAdapter = new UserAccessDoctorAdapter(getActivity());
                userassess_lv.setAdapter(mDocAdapter);
            } else {
                mAdapter = new UserAccessAdapter(getActivity());
                userassess_lv.setAdapter(mAdapter);
            }
            getAllAccessNet();
        }

    }

    /**
     * 用户评价网络请求
     */
    private void getAllAccessNet() {
        // Stops only when the two counters are exactly equal. Any other pair of values lets the
        // request go out.
        if (mCurrentPage == mTotalPages) {
            showToast("已经是最后一页");
        } else {
            if (bundle != null) {
                JSONObject obj = new JSONObject();
                String tag = bundle.getString("tag");
                if ("doctor".equals(tag)) {
                    //默认回调
                    try {
                        // The doctor id is sent as a string. If put fails, the error is printed
                        // and the request is still sent with the object as it stands.
                        obj.put("id", bundle.getString("mobileNum"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NetCallbackI netCallbackI = new getDoctorAccessNetCallback();
                    net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/pet/DoctorcommentList.do", netCallbackI);
                } else {
                    try {
                        // getInt returns 0 when "hospital_id" is absent. Because the request is
                        // inside this try, a JSONException here means no request is sent.
                        obj.put("id", bundle.getInt("hospital_id"));
                        //默认回调
                        NetCallbackI netCallbackI = new getAllAccessNetCallback();
                        net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/collection/commentList.do", netCallbackI);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @des 设置ListView上拉加载
     */
    private void setListConfig() {
        // Only a pull-up at the end of the list triggers onRefresh.
        userassess_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 上拉加载
        userassess_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date and time label for the current moment and shows it as
                // the last-updated text before the next request starts.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 上拉加载网络数据
                getAllAccessNet();
            }
        });
    }

    /**
     * 用户评价解析网络回调接口实现类
     *
     */

    class getAllAccessNetCallback implements NetCallbackI {
        /**
         * Ends the refresh state first, so the spinner stops even if parsing fails. It expects the
         * shape {"data":{"comment":"[...]"}}; if "data" is missing, get throws and the exception
         * is only printed.
         */
        @Override
        public void jsonParse(JSONObject jsonObj) {
            try {
                /*** 刷新完后将状态还原 ***/
                if (userassess_lv.isRefreshing()) {
                    userassess_lv.onRefreshComplete();
                }
                String mResult = ((JSONObject) jsonObj.get("data")).getString("comment");
                List<Comment> mDatas = JSON.parseArray(mResult, Comment.class);
                // A null or empty list leaves the adapter as it was, so the items already shown
                // stay.
                if (mDatas != null && mDatas.size() > 0) {
                    // mAdapter exists whenever this callback runs, because both are chosen by the
                    // same non-"doctor" tag.
                    mAdapter.setDatas(mDatas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * A failure only ends the refresh state. The list and the user see no other change.
         */
        @Override
        public void afterFailure() {
            /*** 刷新完后将状态还原 ***/
            if (userassess_lv.isRefreshing()) {
                userassess_lv.onRefreshComplete();
            }
        }
    }

    /**
     * Uses the opt* readers, so missing keys give defaults instead of exceptions.
     */
    private class getDoctorAccessNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {
            if (userassess_lv.isRefreshing()) {
                userassess_lv.onRefreshComplete();
            }
            // If "success" is false or missing, only the refresh state is cleared.
            boolean success = jsonObj.optBoolean("success");
            if (success) {
                JSONObject data = jsonObj.optJSONObject("data");
                jsonObj.optString("message", "");
                if (data != null) {
                    // The default empty string makes isEmpty skip parsing when "comment" is
                    // absent.
                    String comment = data.optString("comment", "");
                    if (!TextUtils.isEmpty(comment)) {
                        List<Comment> mDatas = JSON.parseArray(comment, Comment.class);
                        if (mDatas != null && mDatas.size() > 0 && mDocAdapter != null) {
                            mDocAdapter.setDatas(mDatas);
                        }
                    }
                }
            }
        }

        @Override
        public void afterFailure() {
            // Behaves like the hospital callback: a failure only ends the refresh state.
            if (userassess_lv.isRefreshing()) {
                userassess_lv.onRefreshComplete();
            }
        }
    }
}
