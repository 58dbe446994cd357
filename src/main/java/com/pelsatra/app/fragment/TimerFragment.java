/*
 * Health timeline tab that lists dated health entries for the user's pets, with three filter tabs
 * that open popups. onCreateView injects the views, and initView adds a footer for the pet avatar
 * and birthday plus an empty-state view. initData creates the adapter, requests the pet list if
 * the shared name list is empty, and posts the timeline request. netCallBack fills the footer,
 * parses "content" with fastjson, sorts it with DateComparator and passes it to the adapter.
 * click_timer flips one flag per tab to open or dismiss a popup.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.TimerLVAdapter;
import com.pelsatra.app.entity.HealthyTimer;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DateComparator;
import com.pelsatra.app.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerFragment extends BaseFragment {

    @ViewInject(R.id.timer_chongwu_tv)
    private TextView timer_chongwu_tv;
    @ViewInject(R.id.timer_type_tv)
    private TextView timer_type_tv;
    @ViewInject(R.id.timer_timer)
    private TextView timer_timer;

    /**
     * Not injected; it is looked up inside the footer in initView, so it stays null until then.
     */
    private TextView mHealthyBirthDay;// 宠物生日

    private ImageView mHealthyLogo;// 宠物头像

    @ViewInject(R.id.timer_lv)
    private ListView timer_lv;

    /**
     * Root view returned by super.onCreateView, kept for the injection call.
     */
    private View view;

    private ListView onePopLV;

    /**
     * click_timer dismisses through super.mPopupWindow, the base-class field, not this one.
     */
    PopupWindow mPopupWindow = null;

    /**
     * One open flag per filter tab: index 0 is pet, 1 is type, 2 is time; each click flips its own
     * flag.
     */
    private boolean[] tabStateArr = new boolean[3];

    /**
     * Instance initializer that fills the type options in the order the popup lists them.
     */
    List types = new ArrayList();
    {

        types.add("突发事件");
        types.add("遗传病");
        types.add("驱虫");
        types.add("疫苗");

    }
    /**
     * Time-range options for the third tab.
     */
    List time = new ArrayList();
    {
        time.add("最近一周");
        time.add("最近一个月");
        time.add("全部");
    }

    private TimerLVAdapter timerLVAdapter;

    /**
     * Last parsed and sorted entries, kept across view rebuilds so that initData can show them
     * again.
     */
    private List<HealthyTimer> mDatas;

    RequestCallBack<String> netCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            JSONObject obj;
            try {
                obj = new JSONObject(responseInfo.result);
                // Only errorCode 1 is handled; other codes are ignored silently, and a missing key
                // throws JSONException, which is logged.
                int errorCode = obj.getInt("errorCode");
                if (1 == errorCode) {

                    String imageUrl = obj.getString("vet_imageUrl");
                    BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                    // BitmapUtils loads the vet_imageUrl image into the footer avatar
                    // asynchronously.
                    bitmapUtils.display(mHealthyLogo,
                            imageUrl);

                    String birthday = obj.getString("birthday");
                    mHealthyBirthDay.setText(birthday);

                    String content = obj.getString("content");
                    // An empty content value returns early, leaving the previous list in place
                    // while the footer has already been updated.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    mDatas = JSON.parseArray(content,
                            HealthyTimer.class);

                    DateComparator mComparator = new DateComparator();
                    // Sorts mDatas in place by DateComparator's ordering before display.
                    Collections.sort(mDatas, mComparator);

                    timerLVAdapter.setDatas(mDatas);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }

    };

    /**
     * Highlights the timeline tab in blue and keeps the bottom bar visible; the back arrow is
     * hidden because this is a top-level tab.
     */
    public TimerFragment() {
        leftVisibility = View.GONE;
        title = "健康时光机";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.add_white;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";
        commitVisibility = View.INVISIBLE;
        bottomVisibility = View.VISIBLE;
        uchongivImg = R.drawable.uchongunselect;
        bottomVisibility = View.VISIBLE;
        timerImg = R.drawable.timer_select;
        hospitalImg = R.drawable.hospital_unselect;
        myImg = R.drawable.myaccount_unselect;
        uchongtvcolor = R.color.black;
        timertvcolor = R.color.blue;
        hospitaltvcolor = R.color.black;
        mytvcolor = R.color.black;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layoutId = R.layout.fragment_timer;
        view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_timer_footer, null);
        mHealthyLogo = (ImageView) footerView.findViewById(R.id.healthy_vetlLogo);
        mHealthyBirthDay = (TextView) footerView.findViewById(R.id.healthy_vetBirthday);


        // The footer is added here, before initData calls setAdapter, an order that older Android
        // versions require for footers.
        timer_lv.addFooterView(footerView);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden; after setEmptyView, ListView shows it only while the adapter reports no
        // items.
        emptyView.setVisibility(View.GONE);
        //添加EmptyView到控件的parent中
        ((ViewGroup) timer_lv.getParent()).addView(emptyView);
        //设置listView的emptyView
        timer_lv.setEmptyView(emptyView);
    }

    /**
     * Posts a body built from the stored "phonNum" and "authorization" values plus three fixed
     * values of 10; the response is handled by netCallBack.
     */
    private void getBabyVaccinesNet() {
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        JSONObject obj = new JSONObject();
        try {
            obj.put("baby_age",
                    SharedPreferencesUtil.getData(getActivity(),
                            "phonNum", ""));
            obj.put("baby_state",
                    SharedPreferencesUtil.getData(getActivity(), "authorization",
                            ""));
            obj.put("vaccines_time", 10);
            obj.put("dog_vaccines_time", 10);
            obj.put("dog_baby_state", 10);
            requestParams.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));
            httpUtils
                    .send(HttpRequest.HttpMethod.POST,
                            Url.getBaseUrl() + "uvet/time/time_getBabyVaccines.action",
                            requestParams, netCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The pet list is fetched only when the shared name list is null or empty, so revisiting
        // the tab does not reload it.
        if (Constan.baby_nameList == null || Constan.baby_nameList.size() == 0) {
            getMyBabysNet();
        }
        timerLVAdapter = new TimerLVAdapter(getActivity());

        timer_lv.setAdapter(timerLVAdapter);
        getBabyVaccinesNet();

        // When the view is rebuilt, the previous results appear at once while the new request is
        // still pending.
        if(mDatas!=null) {

            timerLVAdapter.setDatas(mDatas);
        }
    }

    /**
     * Requests the first page of up to 20 pets through the inherited net helper. A JSONException
     * while building the body is only logged, and the request is still sent with whatever was put.
     */
    private void getMyBabysNet() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id",
                    SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
            obj.put("authorization", SharedPreferencesUtil.getData(getActivity(),
                    "authorization", ""));
            obj.put("page_size", 20);
            obj.put("current_page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetCallbackI netCallbackI = new getMyBabysNetCallback();
        // 请求接口获取
        net(
                obj,
                HttpRequest.HttpMethod.POST,
                Url.getBaseUrl() + "uvet/mine/mine_getMyBabys.action",
                netCallbackI);

    }

    /**
     * On result 1 the shared pet list and name list are filled again by MainActivity.myPetNet.
     */
    class getMyBabysNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {

            try {
                // getInt throws when "result" is missing; the catch logs it and nothing is
                // refreshed.
                int result = jsonObj.getInt("result");
                switch (result) {
                    // 成功
                    case 1:
                        // 名字list
                        ((MainActivity) getActivity()).myPetNet();
                        break;
                    default:
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void afterFailure() {

        }
    }

    /**
     * Each tab flips only its own flag. Opening the pet tab and then the type tab leaves flag 0
     * true, so the next pet-tab click flips it to false and dismisses whatever super.mPopupWindow
     * holds at that moment.
     */
    public void click_timer(View view) {
        switch (view.getId()) {
            case R.id.timer_chongwu_tv:// 宠物
                tabStateArr[0] = !tabStateArr[0];


                if (tabStateArr[0]) {
                    // Pet names come from Constan.baby_nameList, which the getMyBabysNet path
                    // fills again.
                    pop(timer_chongwu_tv,
                            R.layout.popone_layout, R.id.popone_lv,
                            Constan.baby_nameList, null,
                            getActivity());

                } else {
                    super.mPopupWindow.dismiss();
                }


                break;
            case R.id.timer_type_tv:// 类型
                tabStateArr[1] = !tabStateArr[1];

                if (tabStateArr[1]) {
                    pop(timer_type_tv, R.layout.popone_layout,
                            R.id.popone_lv, types, null, getActivity());
                } else {
                    super.mPopupWindow.dismiss();
                }

                break;
            case R.id.timer_timer:// 时间筛选
                tabStateArr[2] = !tabStateArr[2];
                if (tabStateArr[2]) {
                    pop(timer_timer, R.layout.popone_layout,
                            R.id.popone_lv, time, null, getActivity());
                } else {
                    super.mPopupWindow.dismiss();
                }

                break;
            default:
                break;

        }
    }

}
