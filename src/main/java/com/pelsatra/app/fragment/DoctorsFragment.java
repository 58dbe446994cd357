/*
 * Shows a paged, filterable list of nearby doctors and opens a doctor's detail screen when a row
 * is tapped. getAllDoctorsNet posts the location, the page number and the current filter codes.
 * Its callback appends the returned rows to both the adapter and the datas cache. On the first
 * reply it also builds the three dropdown menus through menuAdapter. Picking a dropdown entry
 * stores that entry's code in a static filter field and restarts from page 1 via onRefresh, while
 * pulling from the list end fetches the next page.
 */
package com.pelsatra.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.util.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.DoctorsAdapter;
import com.pelsatra.app.application.ManagerApplication;
import com.pelsatra.app.entity.DoctorFirstItem;
import com.pelsatra.app.entity.DoctorFirstMenu;
import com.pelsatra.app.entity.DoctorList;
import com.pelsatra.app.entity.DoctorMsg;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.view.drop.DropExpandTabView;
import com.pelsatra.app.view.drop.DropViewLeft;
import com.pelsatra.app.view.drop.DropViewMiddle;
import com.pelsatra.app.view.drop.DropViewRight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsFragment extends BaseFragment {

    @ViewInject(R.id.hospital_lv)
    private PullToRefreshListView hospital_lv;

    private DoctorsAdapter mAdapter;
    /**
     * Filter codes sent with every list request; they are static, so every instance shares them,
     * and onCreateView clears all three to empty.
     */
    public static String district = "";
    public static String goodname = "";
    public static String znsearch = "";

    /**
     * Menus returned by the server; menuAdapter needs at least three, and until that many are held
     * each request asks for menus again.
     */
    private List<DoctorFirstMenu> mResultMenus;
    /**
     * Items behind the second and third dropdowns, kept so a chosen display name can be mapped
     * back to its code.
     */
    private List<DoctorFirstItem> mThreeDatas,mTwoDatas;
    /**
     * Every row loaded so far; it outlives the view, so initData can refill a new adapter without
     * a network call, and onRefresh clears it.
     */
    private List<DoctorMsg> datas;
    private static final int PAGE_SIZE = 10;
    /**
     * Page to request next, starting at 1; the list callback replaces it with the currentPage the
     * server reports.
     */
    private int mCurrentPage = 1;
    private int netType;
    /**
     * Whether the next request asks the server for menus, sent as getmenu.
     */
    private boolean isMenu;


    /**
     * Sets the inherited header and bottom-bar values: back arrow and title shown, right-hand
     * buttons hidden, bottom bar removed.
     */
    public DoctorsFragment() {
        leftVisibility = View.VISIBLE;
        leftCityNameVisiable = View.GONE;
        leftCityImgVisiable = View.GONE;
        leftImg = R.drawable.back;
        title = "查找医生";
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

    @ViewInject(R.id.expandtab_view)
    private DropExpandTabView expandTabView;
    private ArrayList<View> mViewArray;
    private DropViewLeft viewLeft;
    private DropViewMiddle viewMiddle;
    private DropViewRight viewRight;
    private ArrayList<String> mTextArray;

    /**
     * Lets the host close an open dropdown on back; returns true only when the tab view exists, is
     * shown or activated, and its onPressBack consumed the press, otherwise false so normal back
     * handling runs.
     */
    public boolean back() {
        boolean consumed = false;
        if (expandTabView != null
                && (expandTabView.isShown() || expandTabView.isActivated())) {
            consumed =  expandTabView.onPressBack();
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before the base call so it is in place when that call runs.
        this.layoutId = R.layout.fragment_hospital;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        // Filters are cleared on each view creation, so the list starts unfiltered even when
        // cached rows in datas are shown again.
        district = "";
        goodname = "";
        znsearch = "";
        isMenu = true;
        initView();
        initData();
        return view;
    }


    @Override
    public void initView() {
        super.initView();
        initExpand("附近", "医生专长", "智能排序");
    }

    @Override
    public void initData() {
        super.initData();

        mAdapter = new DoctorsAdapter(getActivity());
        mAdapter.setLocVisiable(View.VISIBLE);
        hospital_lv.setAdapter(mAdapter);
        setListConfig();
        // When rows survive from an earlier view, the menus are rebuilt from mResultMenus and the
        // rows are shown again; otherwise the first page is fetched.
        if (null != datas && datas.size() > 0) {
            menuAdapter();
            mAdapter.addAll(datas);
        } else {
            getAllDoctorsNet();
        }
    }

    private void initExpand(String... titles) {
        // Hidden until menuAdapter has received three menus and filled the dropdowns.
        expandTabView.setVisibility(View.GONE);
        viewLeft = new DropViewLeft(getActivity());
        viewMiddle = new DropViewMiddle(getActivity());
        viewRight = new DropViewRight(getActivity());
        mViewArray = new ArrayList<View>();
        // Views are added as middle, left, right, so tab 0 opens viewMiddle, tab 1 viewLeft and
        // tab 2 viewRight, matching the menu indexes used in menuAdapter.
        mViewArray.add(viewMiddle);
        mViewArray.add(viewLeft);
        mViewArray.add(viewRight);
        mTextArray = new ArrayList<String>();
        for (String tabTitle : titles) {
            mTextArray.add(tabTitle);
        }
        expandTabView.setValue(mTextArray, mViewArray);

        viewLeft.setOnSelectListener(new DropViewLeft.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                // Maps the chosen display name to its code; with duplicate names the last match
                // wins, and with no match goodname keeps its previous value.
                for (int i = 0; i < mTwoDatas.size(); i++) {
                    if (mTwoDatas.get(i).getDname().equals(showText)){
                        goodname = mTwoDatas.get(i).getDcode();
                    }
                }
                onRefresh(viewLeft, showText);
            }

        });
        viewMiddle.setOnSelectListener(new DropViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                // No code is looked up here; the refresh sends whatever district currently holds.
                onRefresh(viewMiddle, showText);
            }

        });

        viewRight.setOnSelectListener(new DropViewRight.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                // Same lookup as the left view, writing the matching code into znsearch.
                for (int i = 0; i < mThreeDatas.size() ; i++) {
                    if (mThreeDatas.get(i).getDname().equals(showText)){
                        znsearch = mThreeDatas.get(i).getDcode();
                    }
                }
                onRefresh(viewRight, showText);
            }

        });
    }

    private void onRefresh(View view, String showText) {
        // Collapses the open dropdown, then restarts from page 1 with a fresh adapter and no
        // cached rows so the filtered results replace the old list.
        expandTabView.onPressBack();
        mCurrentPage = 1;
        if (null != datas) {
            datas.clear();
        }
        mAdapter = new DoctorsAdapter(getActivity());
        mAdapter.setLocVisiable(View.VISIBLE);
        hospital_lv.setAdapter(mAdapter);
        // Re-registers the listeners and puts the list back into PULL_FROM_END mode, undoing the
        // DISABLED mode set once the previous filter's last page arrived.
        setListConfig();
        getAllDoctorsNet();
    }

    /**
     * Loading dialog, created on the first request and reused for later ones.
     */
    Dialog mdialog;
    private void setListConfig() {
        hospital_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull from the start is not treated as a reload: pulling is disabled and the
                // refresh ended, but the next page is still requested.
                if (hospital_lv.isHeaderShown()) {
                    hospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
                    hospital_lv.onRefreshComplete();
                }
                getAllDoctorsNet();
            }
        });
        // Only pulling from the end is enabled, which acts as load-more for the next page.
        hospital_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        hospital_lv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        hospital_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        hospital_lv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        hospital_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from the adapter rows, so position 1 maps to index
                // 0; the same index is stored in Constan for later use.
                Constan.currentLVPosition = position - 1;
                List<DoctorMsg> datas = mAdapter.getDatas();
                Constan.from = "DoctorsFragment";
                if (null != datas && datas.size() >= 0) {
                    DoctorMsg data = datas.get(position - 1);
                    Bundle bun = new Bundle();
                    // The doctor's phone number is what is passed as the doctor_id argument.
                    bun.putString("doctor_id", data.getPhone_num());
                    DoctorMsgFragment fragment = new DoctorMsgFragment();
                    fragment.setArguments(bun);
                    ((MainActivity)getActivity()).replaceFragment(fragment);
                }
            }
        });
    }

    private void getAllDoctorsNet() {
        // Without a network only a toast is shown, so the dialog is not opened and the page stays
        // unchanged.
        if (!NetUtils.hasNetwork(getActivity())) {
            showToast("请检查网络设置");
        } else {
            if (mdialog == null) {
                mdialog = DialogUtil.createLoadingDialog(getActivity(), StringUtils.getResInfo(R.string.loading_tips));
                mdialog.show();
            } else {
                mdialog.show();
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("latitude", String.valueOf(ManagerApplication.HeaderArg.Lat));
                obj.put("longitude", String.valueOf(ManagerApplication.HeaderArg.Lon));
                obj.put("currentPage", mCurrentPage);
                // The page size goes out as the string "10", while currentPage is sent as a
                // number.
                obj.put("pageSize", String.valueOf(PAGE_SIZE));
                obj.put("city", Constan.myLocation);
                // Menus are requested until at least three have been received; for example, with
                // two menus cached getmenu stays true.
                if(null == mResultMenus || mResultMenus.size() < 3){
                    isMenu = true;
                }else{
                    isMenu = false;
                }
                obj.put("getmenu", isMenu);
                obj.put("district", district);
                obj.put("goodname", goodname);
                obj.put("znsearch", znsearch);
                log("查看附近医生列表携带参数L：" + obj.toString());
                NetCallbackI netCallbackI = new getAllDoctorsNetCallback();
                net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/doctor/getNearDocotrs.do", netCallbackI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first ends an active pull-to-refresh, whatever its arg1.
            if (null != hospital_lv && hospital_lv.isRefreshing()) {
                hospital_lv.onRefreshComplete();
            }
            if (msg.arg1 == 1) {
                if (null != mAdapter) {
                    // Advances to the next page for the following pull; the list callback may
                    // overwrite this with the server's currentPage if it runs afterwards.
                    mCurrentPage = mCurrentPage + 1;
                    hospital_lv.onRefreshComplete();
                }
            } else if (msg.arg1 == 2) { //已经全部加载
                // Last page reached: further pulls stay disabled until setListConfig runs again.
                hospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
                hospital_lv.onRefreshComplete();
                Toast.makeText(getActivity(),"已全部加载完成" , Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the list reply: it dismisses the dialog, builds menus when they were asked for, and
     * appends the page's rows.
     */
    class getAllDoctorsNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {
            // obtainMessage(1) sets what to 1 and leaves arg1 at 0, so in the handler this message
            // only ends an active refresh.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);

            if (null != jsonObj) {
                boolean success = jsonObj.optBoolean("success", false);
                String message = jsonObj.optString("message", "");
                if (success) {
                    if (null != mdialog && mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    JSONObject mDataObj = jsonObj.optJSONObject("data");
                    if (null != mDataObj) {
                        // fastjson parses the data object into DoctorList, which supplies the
                        // menus, the page number and the check that the list is not empty.
                        DoctorList mDoctorList = JSON.parseObject(jsonObj.optString("data", ""), DoctorList.class);

                        if(isMenu) {
                            mResultMenus = mDoctorList.getMenu();
                            menuAdapter();
                        }
                        mCurrentPage = mDoctorList.getCurrentPage();
                        List<DoctorMsg> mNewDoctors = mDoctorList.getList();
                        if (null != mNewDoctors && mNewDoctors.size() > 0) {
                            // The rows are parsed again straight from the list array, and only
                            // this result is added.
                            List<DoctorMsg> dataResult = JSON.parseArray(mDataObj.optString("list", ""), DoctorMsg.class);
                            if (null != dataResult && dataResult.size() > 0) {

                                // A short page marks the end: 7 rows with PAGE_SIZE 10 sends arg1
                                // 2, which disables pulling and shows a toast, while exactly 10
                                // rows leave pulling on.
                                if (dataResult.size() < PAGE_SIZE) {
                                    Message newMsg = handler.obtainMessage();
                                    newMsg.arg1 = 2;
                                    handler.sendMessage(newMsg);
                                }

                                if (null == datas) {
                                    datas = new ArrayList<DoctorMsg>();
                                }
                                // Rows go into both the cache and the adapter so initData can
                                // restore them.
                                datas.addAll(dataResult);
                                mAdapter.addAll(dataResult);
                            }
                        }
                    }
                } else {
                    if (null != mdialog && mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    // An unsuccessful reply only dismisses the dialog and shows the server message
                    // when it is not empty; no rows change.
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    }
                }
            }
        }

        @Override
        public void afterFailure() {
            if (null != mdialog && mdialog.isShowing()) {
                mdialog.dismiss();
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }

    }


    private void menuAdapter() {
        // With fewer than three menus nothing is built, the tab view stays hidden, and the next
        // request asks for menus again.
        if (null != mResultMenus && mResultMenus.size() >= 3) {
            //一级菜单
            DoctorFirstMenu mFirstMenu = mResultMenus.get(0);
            if (null != mFirstMenu) {
                expandTabView.setTitle(mFirstMenu.getName(), 0);
                List<DoctorFirstItem> mFirstDatas = mFirstMenu.getFirstm();
                if (null != mFirstDatas && mFirstDatas.size() > 0) {
                    // The first menu's items go to viewMiddle, which is tab 0.
                    viewMiddle.setData(mFirstDatas, 1);
                }
            }
            //二级菜单
            DoctorFirstMenu mTwoMenu = mResultMenus.get(1);
            if (null != mTwoMenu) {
                expandTabView.setTitle(mTwoMenu.getName(), 1);
                // Kept so viewLeft's selection listener can look up the code of the chosen name.
                mTwoDatas = mTwoMenu.getFirstm();
                if (null != mTwoDatas && mTwoDatas.size() > 0) {
                    List<String> mTwoItems = new ArrayList<String>();
                    for (DoctorFirstItem twoMenu : mTwoDatas) {
                        mTwoItems.add(twoMenu.getDname());
                    }
                    viewLeft.setDatas(mTwoItems);
                }
            }
            //三级菜单
            DoctorFirstMenu mThreeMenus = mResultMenus.get(2);
            if (null != mThreeMenus) {
                expandTabView.setTitle(mThreeMenus.getName(), 2);
                mThreeDatas = mThreeMenus.getFirstm();
                if (null != mThreeDatas && mThreeDatas.size() > 0) {
                    List<String> mThreeItems = new ArrayList<String>();
                    for (DoctorFirstItem threeMenu : mThreeDatas) {
                        mThreeItems.add(threeMenu.getDname());
                    }
                    viewRight.setNewDatas(mThreeItems);
                }
            }
            // Shown only once all three tabs are set; isMenu false stops later replies from
            // rebuilding the menus.
            expandTabView.setVisibility(View.VISIBLE);
            isMenu = false;
        }
    }
}
