/*
 * Shows the signed-in user's favorite hospitals or favorite doctors in one swipe-menu list, with
 * showType choosing the adapter, endpoint and response callback. On view creation initData
 * attaches a hospital adapter and a row click handler. If the user is logged in it loads favorites
 * through netCollectionNet; otherwise it opens LoginFragment and notifies the host's OnStipLogin.
 * netCollectionNet reuses the cached myHospitals or mCollectDoctors when they are non-empty, and
 * otherwise myCollectionNet posts a request whose callback parses the reply and rebuilds the
 * adapter through adapterHopitals or adapterDoctors, ending in a fade-in animation. A swipe "删除"
 * item asks MainActivity.takeCollet to unfavorite the row, and the row is removed only on success.
 */
package com.pelsatra.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.CollectDoctorsAdapter;
import com.pelsatra.app.adapter.CollectedHospitalLVAdapter;
import com.pelsatra.app.entity.CopyOfHospital;
import com.pelsatra.app.entity.Doctors;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.i.OnStipLogin;
import com.pelsatra.app.i.OnUnfavoriteCallBack;
import com.pelsatra.app.lib.swipemenu.PullToRefreshSwipeMenuListView;
import com.pelsatra.app.lib.swipemenu.SwipeMenu;
import com.pelsatra.app.lib.swipemenu.SwipeMenuCreator;
import com.pelsatra.app.lib.swipemenu.SwipeMenuItem;
import com.pelsatra.app.lib.swipemenu.refresh.RefreshTime;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************
 * 功能说明:收藏的医院、医生
 *
 *****************************************/
public class CollectedHospitalFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Pull-to-refresh list shared by both modes; setValue, adapterHopitals and adapterDoctors swap
     * its adapter between hospitals and doctors.
     */
    @ViewInject(R.id.collectedhospital_lv) private PullToRefreshSwipeMenuListView mList;//刷新的ListView
    /**
     * Last hospital list parsed from the server; netCollectionNet shows it again without a request
     * when it is non-empty.
     */
    private List<CopyOfHospital> myHospitals;//我添加的收藏医院列表
    private CollectedHospitalLVAdapter mHospitalAdapter;//收藏医院的adapter
    /**
     * Last doctor list parsed from the server, cached the same way as myHospitals.
     */
    private List<Doctors> mCollectDoctors;//收藏的医生列表
    private CollectDoctorsAdapter mDoctorAdapter;//收藏的医生列表adapter
    /**
     * Filled in onAttach by casting the host activity, so a host that does not implement
     * OnStipLogin fails there with ClassCastException.
     */
    private OnStipLogin mStipListener;
    private LayoutAnimationController controller;
    private Animation animation;
    /**
     * setValue treats any nonzero type as doctors, while the click, menu and request code act only
     * on exactly 0 or 1.
     */
    private int showType = 0; // 0:医院，1：医生
    /**
     * Shared by both response callbacks; each jsonParse replaces it with a fresh message from
     * handler before sending.
     */
    private Message msg;
    /**
     * Each message first stops the refresh and load-more indicators. obtainMessage leaves what at
     * 0, so the callbacks' messages, which set arg1 to 1, take the notify branch.
     */
    private Handler handler = new Handler(){
        public void handleMessage(final Message msg) {
            onLoadMore();
            if(msg.what == 0){
                if (msg.arg1 == 1) {
                    if (mHospitalAdapter != null) {
                        mHospitalAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Reached only by a what-0 message whose arg1 is not 1; the callbacks in this
                    // class always send arg1 = 1.
                    Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };

    /**
     * Sets the inherited bar fields: back button shown, both right buttons hidden, bottom bar
     * gone, the my-account tab image and blue text selected, and the collection selector shown in
     * place of the coupon selector.
     */
    public CollectedHospitalFragment() {
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "";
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
        mCouponSelectorVisiable = View.GONE;
        mCollectionSelectorVisiable = View.VISIBLE;
    }
    //当此fragment与activity建立关联时会调用，且只会被调用一次
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for initData, which calls onChangeStatus(true) on it when the user is not logged
        // in.
        mStipListener = (OnStipLogin)activity;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_collectedhospital;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initView, because mList stays null until ViewUtils.inject fills the
        // @ViewInject field.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }
    @Override
    public void initView() {
        super.initView();
        // Pull-down refresh starts off and pull-up load is on; since onLoadMore only stops the
        // indicators, pulling up just dismisses the footer.
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(this);
        //仿IOS 左滑删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets a single pink "删除" item 90 dp wide, converted to pixels by
                // DensityUtil, so the index argument of the click listener is not checked.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.btn_pink)));
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mList.setMenuCreator(creator);
        mList.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // Menu positions index the data directly (position 0 is mDatas.get(0)), unlike the
                // row click handler, which subtracts one.
                if(showType == 0){
                    if (mHospitalAdapter != null) {
                        final List<CopyOfHospital> mDatas = mHospitalAdapter.getDatas();
                        if (mDatas != null && mDatas.size() > position) {
                            CopyOfHospital mHospital = mDatas.get(position);
                            if(mHospital != null){
                                ((MainActivity)getActivity()).takeCollet(mHospital.getHospitalId()+"", 3, new OnUnfavoriteCallBack() {
                                    @Override
                                    public void onNetCallBack(boolean success) {
                                        if(success){
                                            mHospitalAdapter.getDatas().remove(position);
                                            mHospitalAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }else if(showType == 1){
                    if (mDoctorAdapter != null) {
                        final List<Doctors> mDatas = mDoctorAdapter.getDatas();
                        if (mDatas != null && mDatas.size() > position) {
                            Doctors mDoctor = mDatas.get(position);
                            if(mDoctor != null){
                                ((MainActivity)getActivity()).takeCollet(mDoctor.getPhone_num()+"", 2, new OnUnfavoriteCallBack() {
                                    @Override
                                    public void onNetCallBack(boolean success) {
                                        if(success){
                                            mDoctorAdapter.getDatas().remove(position);
                                            mDoctorAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    public void initData() {
        super.initData();
        // Resets the static Constan.hospitalList to a new empty list each time the view is built.
        Constan.hospitalList = new ArrayList<>();
        mHospitalAdapter = new CollectedHospitalLVAdapter(getActivity());
        mList.setAdapter(mHospitalAdapter);
        // This listener is replaced on the next line, so itemListener is never the active click
        // handler.
        mList.setOnItemClickListener(itemListener);
        // Row positions run one above the data index here: position 1 opens mDatas.get(0), and in
        // hospital mode position 0 fails the (position - 1) > -1 test and does nothing.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(showType == 0){
                    if (mHospitalAdapter != null) {
                        final List<CopyOfHospital> mDatas = mHospitalAdapter.getDatas();
                        if (mDatas != null && mDatas.size() > 0 && mDatas.size() >= position && (position -1) > -1) {
                            CopyOfHospital mHospital = mDatas.get(position - 1);
                            if(mHospital != null){
                                // The hospital name is passed both to the constructor and in the
                                // arguments, together with the id and image URL.
                                HospitalMsgFragment mHospitalMsgFragment = new HospitalMsgFragment(mHospital.getHospitalName());
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("hospital_id", mHospital.getHospitalId());
                                mBundle.putString("hospital_url", mHospital.getHospitalImageURL());
                                mBundle.putString("hospital_name", mHospital.getHospitalName());
                                mHospitalMsgFragment.setArguments(mBundle);
                                ((MainActivity)getActivity()).replaceFragment(mHospitalMsgFragment);
                            }
                        }
                    }
                }else if(showType == 1){
                    if(mDoctorAdapter != null){
                        final List<Doctors> mDatas = mDoctorAdapter.getDatas();
                        if (mDatas != null && mDatas.size() >= position) {
                            Doctors mDoctor = mDatas.get(position - 1);
                            if(mDoctor != null){
                                // Records the origin in the static Constan.from before opening the
                                // doctor page, whose doctor_id argument carries the phone number.
                                Constan.from = "CollectedHospitalFragment";
                                DoctorMsgFragment mDoctorMsgFragment = new DoctorMsgFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("doctor_id", mDoctor.getPhone_num());
                                mDoctorMsgFragment.setArguments(mBundle);
                                ((MainActivity)getActivity()).replaceFragment(mDoctorMsgFragment);
                            }
                        }
                    }
                }
            }
        });
        // When the user is not logged in, no request is made and the list stays empty while
        // LoginFragment replaces this fragment.
        if(((MainActivity)getActivity()).islogin()){
            netCollectionNet();
        }else {
            ((MainActivity)getActivity()).replaceFragment(new LoginFragment());
            if(mStipListener != null){
                mStipListener.onChangeStatus(true);
            }
        }
    }
    /**
     *
     * 功能说明: 为ListView设置淡入淡出效果
     *
     * @param adapter
     */
    private void initAnimation(BaseAdapter adapter) {
        // Fades rows from transparent to opaque over 500 ms; the 0.5 delay is a fraction of that
        // duration, so each child starts 250 ms after the previous one, in list order.
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        // 初始化动画控制器
        controller = new LayoutAnimationController(animation, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // 设置动画控制器
        ((ViewGroup)mList.getParent()).setLayoutAnimation(controller);
        // 通知ListView数据改变
        adapter.notifyDataSetInvalidated();
    }
    // 医院列表点击事件
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // Besides the arguments the other handler sends, this one records the data index in
            // Constan.currentLVPosition and adds latitude and longitude only when those strings
            // are non-empty; Double.parseDouble throws NumberFormatException on non-numeric text.
            CopyOfHospital mHospital = mHospitalAdapter.getDatas().get(position - 1);
            Constan.currentLVPosition = position -1;

            Fragment fragment = new HospitalMsgFragment(mHospitalAdapter.getDatas().get(position - 1).getHospitalName());
            Bundle bundle = new Bundle();
            bundle.putInt("hospital_id", mHospitalAdapter.getDatas().get(position - 1).getHospitalId());
            bundle.putString("hospital_name", mHospital.getHospitalName());
            bundle.putString("hospital_url", mHospital.getHospitalImageURL());
            if(!TextUtils.isEmpty(mHospital.getLatitude())){
                bundle.putDouble("latitude",Double.parseDouble(mHospital.getLatitude()));
            }
            if(!TextUtils.isEmpty(mHospital.getLongitude())){
                bundle.putDouble("longitude",Double.parseDouble(mHospital.getLongitude()));
            }
            fragment.setArguments(bundle);
            ((MainActivity)getActivity()).replaceFragment(fragment);
        }
    };
    @Override
    public void onResume(){
        // Asks MainActivity to switchCollection on every resume, not only the first.
        super.onResume();
        ((MainActivity)getActivity()).switchCollection();
    }
    /**
     *
     * 功能说明:设置显示类型
     * 参数：0：收藏的医院，1：收藏的医生
     * @param type
     */
    public void setValue(int type){
        // Switching tabs reuses an existing adapter, creating it if null, and fetches only when
        // that adapter's data is null or empty.
        showType = type;
        if(type == 0){
            if(mHospitalAdapter == null){
                mHospitalAdapter = new CollectedHospitalLVAdapter(getActivity());
            }
            mList.setAdapter(mHospitalAdapter);
            if(mHospitalAdapter.getDatas() == null || mHospitalAdapter.getDatas().size() <= 0){
                netCollectionNet();
            }
        }else{
            if(mDoctorAdapter == null){
                mDoctorAdapter = new CollectDoctorsAdapter(getActivity());
            }
            mList.setAdapter(mDoctorAdapter);
            if(mDoctorAdapter.getDatas() == null || mDoctorAdapter.getDatas().size() <= 0){
                netCollectionNet();
            }
        }
    }

    public int getValue() {
        return showType;
    }
    /**
     *
     * 功能说明:刷新
     *
     */
    @Override
    public void onRefresh() {
        // Stores the current time as "MM-dd HH:mm" (for example 03-07 14:05) through RefreshTime,
        // then always re-requests, skipping the cache that netCollectionNet uses.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        //设置刷新时间
        RefreshTime.setRefreshTime(getActivity(), df.format(new Date()));
        myCollectionNet();
    }
    /**
     *
     * 功能说明:加载更多
     *
     */
    @Override
    public void onLoadMore() {
        // Called by handler and by both afterFailure methods, so the indicators stop after every
        // reply.
        mList.stopRefresh();
        mList.stopLoadMore();
    }
    // 我收藏的医院、医生
    public void myCollectionNet() {
        // The saved "phonNum" preference (default "") is sent as phone in hospital mode and as
        // userId in doctor mode.
        JSONObject obj = new JSONObject();
        String url = null;
        NetCallbackI netCallbackI = null;
        try {
            if (showType == 0) {
                url = "PetMedical/collection/myCollection.do";
                obj.put("phone",SharedPreferencesUtil.getData(getActivity(),"phonNum",""));
                netCallbackI = new myCollectionHopitalsCallback();
            }else if (showType == 1) {
                url = "PetMedical/doctor/collectionDoctorList.do";
                netCallbackI = new myCollectionDoctorsCallback();
                obj.put("userId",SharedPreferencesUtil.getData(getActivity(),"phonNum",""));
            }
            Utils.log("查看提交数据："+ obj.toString());
            // A JSONException from building the body is only printed, and then no request is sent.
            net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+url, netCallbackI);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * 功能说明: 我收藏的医生
     */
    class myCollectionDoctorsCallback implements NetCallbackI {
        @SuppressWarnings("unchecked")
        @Override
        public void jsonParse(JSONObject jsonObj){
            // The handler message is sent before parsing, so the indicators stop whatever the
            // reply contains.
            msg = handler.obtainMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
            try{
                boolean success = jsonObj.optBoolean("success",false);
                String message = jsonObj.optString("message","");
                if(success){
                    // getJSONArray throws JSONException when data is missing or not an array; it
                    // is caught below and only printed.
                    JSONArray array = jsonObj.getJSONArray("data");
                    if(array != null && array.length() > 0){
                        // The reply is dropped if the user switched to hospitals while it was
                        // pending; fastjson then maps the data text to Doctors.
                        if(showType == 1){
                            mCollectDoctors = JSON.parseArray(jsonObj.optString("data",""), Doctors.class);
                            if(mCollectDoctors != null && mCollectDoctors.size() > 0){
                                adapterDoctors();
                            }else{
                                showToast("您还未添加收藏");
                            }
                        }
                    }else {
                        showToast("您还未添加收藏");
                    }
                }else{
                    // A failed reply with an empty message shows nothing.
                    if(!TextUtils.isEmpty(message)){
                        showToast(message);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        @Override
        public void afterFailure() {
            onLoadMore();
            showToast("查看收藏列表失败");
        }
    }
    /**
     *
     * 功能说明: 我收藏的医院
     */
    class myCollectionHopitalsCallback implements NetCallbackI {
        @SuppressWarnings("unchecked")
        @Override
        public void jsonParse(JSONObject jsonObj){
            msg = handler.obtainMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
            try{
                boolean success = jsonObj.optBoolean("success",false);
                if(success){
                    // Hospital replies nest the list under data.hospitals; get throws
                    // JSONException when data is absent, and that is caught below.
                    JSONObject data = (JSONObject) jsonObj.get("data");
                    if(data != null){
                        if(showType == 0){
                            JSONArray mDataArray = data.optJSONArray("hospitals");
                            if(mDataArray != null && mDataArray.length() > 0){
                                // The array is read back as text so fastjson can map it to
                                // CopyOfHospital objects.
                                String hospitals = data.getString("hospitals");
                                myHospitals = JSON.parseArray(hospitals, CopyOfHospital.class);
                                if(myHospitals != null && myHospitals.size() > 0){
                                    adapterHopitals();
                                }else{
                                    // An empty parsed list also turns off both pull directions.
                                    mList.setPullRefreshEnable(false);
                                    mList.setPullLoadEnable(false);
                                    showToast("您还未添加收藏");
                                }
                            }else {
                                showToast("您还未添加收藏");
                            }

                        }
                    }else{
                        mList.setPullRefreshEnable(false);
                        mList.setPullLoadEnable(false);
                        showToast("您还未添加收藏");
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        @Override
        public void afterFailure() {
            onLoadMore();
            showToast("获取收藏医院失败");
        }
    }
    /**
     *
     * 功能说明: 为收藏的医院listview设置adapter
     */
    private void adapterHopitals() {
        // Builds a new adapter each time, replacing whatever adapter mList had, then adds the
        // cached list and runs the fade-in.
        mHospitalAdapter = new CollectedHospitalLVAdapter(getActivity());
        mList.setAdapter(mHospitalAdapter);
        mHospitalAdapter.addDatas(myHospitals);
        initAnimation(mHospitalAdapter);
    }
    /**
     *
     * 功能说明: 为收藏的医生listview设置adapter
     */
    private void adapterDoctors() {
        mDoctorAdapter = new CollectDoctorsAdapter(getActivity());
        mList.setAdapter(mDoctorAdapter);
        mDoctorAdapter.addAll(mCollectDoctors);
        initAnimation(mDoctorAdapter);
    }
    /**
     *
     * 功能说明: 收藏列表网络
     */
    private void netCollectionNet() {
        // Uses the cache only for the current mode; an empty or null cache falls through to a
        // network request.
        if(getValue() == 0 && myHospitals != null && myHospitals.size() > 0){
            adapterHopitals();
        }else if(getValue() == 1 && mCollectDoctors != null && mCollectDoctors.size()>0){
            adapterDoctors();
        }else{
            myCollectionNet();
        }
    }
}
