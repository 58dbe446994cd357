/*
 * Shows one hospital's list of promotional activities in a ListView and lets the user claim them.
 * onCreateView injects the views, sets up the image loader and reads the hospital id from the
 * arguments. It then posts the hospital id and the stored phone number to the list endpoint.
 * netCallBack turns the reply into HospitalActive rows for the inner adapter. Row buttons lead to
 * onTake or onLoginCheck by status; onTake records the row in mPosition and posts a claim whose
 * reply, in netGetBack, reloads the list, while a plain row tap opens a detail fragment.
 */
package com.pelsatra.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.HospitalActive;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.FormatUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row-click listener, so tapping a row goes to onItemClick; the button inside each
 * row gets its own listener from the adapter instead.
 */
public class HospitalActiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "jason";

    /**
     * Filled by ViewUtils.inject in onCreateView and null before that call, so initView and
     * initData must run after injection.
     */
    @ViewInject(R.id.hospital_coupon_list)
    private ListView mCouponList;
    /**
     * Created once in initImageLoader and shared by the scroll listener and by every getView call.
     */
    private ImageLoader mImageInstance;
    /**
     * Caches images in memory and on disk and applies EXIF orientation; the adapter passes it to
     * every displayImage call.
     */
    private DisplayImageOptions options;
    private HospitalActiveAdapter mAdapter;
    /**
     * Stays 0 when the fragment has no arguments; sent as hospitalId in the list request and
     * passed on to the detail fragment.
     */
    private int mHospitalId;
    /**
     * Handed to the adapter in initData before any reply arrives; while it is null the adapter
     * reports zero rows.
     */
    private List<HospitalActive> mListInfos;
    /**
     * Holds the last list parsed by netCallBack; onItemClick also reassigns it from the adapter's
     * current list.
     */
    private List<HospitalActive> mDatas;
    
    /**
     * Sets the title bar fields that BaseFragment reads; the title is taken from
     * Constan.hospitalName at construction time, so a later change to that name does not retitle
     * this instance.
     */
    public HospitalActiveFragment() {
        super();
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        leftSpitVisibility = View.GONE;
        String mHospitalName = Constan.hospitalName;
        if (!TextUtils.isEmpty(mHospitalName)) {
            // Example: a 15-character name keeps its first 12 characters plus "...", so 15
            // characters are shown; names of 12 characters or fewer pass unchanged.
            if (mHospitalName.length() > 12) {
                mHospitalName = mHospitalName.substring(0, 12) + "...";
            }
        }
        // A null or empty name reaches the title unchanged, since the length check is skipped.
        title = mHospitalName;
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";
        commitVisibility = View.GONE;
        bottomVisibility = View.GONE;
        mActiveLinkVisiable = View.GONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Assigned before super.onCreateView is called so the value is in place when the base
        // class builds the view.
        layoutId = R.layout.fragment_hospital_active;
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @ViewInject fields to views in the inflated layout; mCouponList is null until
        // this returns.
        ViewUtils.inject(this, mView);
        // Order matters: initView hands mImageInstance to the scroll listener, and the request in
        // initData sends the mHospitalId that initView reads.
        initImageLoader();
        initView();
        initData();
        return mView;
    }

    private void initImageLoader() {
        // The guard lets a recreated view reuse the same loader and options instead of building
        // new ones.
        if (mImageInstance == null) {
            mImageInstance = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        }
    }

    @Override
    public void initView() {
        // Passing false for both flags keeps images loading while the list scrolls and while it
        // flings.
        mCouponList.setOnScrollListener(new PauseOnScrollListener(mImageInstance, false, false));
        mCouponList.setOnItemClickListener(this);
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // The default 1 applies only when a bundle exists but lacks the "hospital_id" key.
            mHospitalId = mBundle.getInt("hospital_id", 1);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // A new adapter is built on each call, so rows from an earlier adapter disappear until the
        // request answers.
        mAdapter = new HospitalActiveAdapter(getActivity());
        if (null != mCouponList) {
            mCouponList.setAdapter(mAdapter);
        }
        mAdapter.setDatas(mListInfos);
        // Type 0 asks for the activity list, and its reply goes to netCallBack; the activeID of 0
        // is not read for this type.
        reqNet(Url.getBaseUrl()+"PetMedical/pet/hosActicityList.do",0,0);
    }
    
    /**
     * Expects a JSON object whose "success" value, read as a string, equals "true", and whose
     * "data" object holds an "OK" field containing a JSON array; fastjson maps that array to
     * HospitalActive. A failed request leaves the current rows on screen.
     */
    RequestCallBack<String> netCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            
        }
        @Override
        public void onSuccess(ResponseInfo<String> res) {
            String mResult = res.result.toString();
            JSONObject mBackResult;
            if (!TextUtils.isEmpty(mResult)) {
                try {
                    mBackResult = new JSONObject(mResult);
                    if ("true".equals(mBackResult.getString("success"))) {
                        JSONObject mData = mBackResult.getJSONObject("data");
                        // A missing "data" or "OK" key throws JSONException, which the catch below
                        // handles, and the list stays as it was.
                        if (null != mData && !TextUtils.isEmpty(mData.toString())) {
                            mDatas = JSON.parseArray(mData.getString("OK"),HospitalActive.class);
                            // A null or empty array keeps the previous rows rather than clearing
                            // them; if the reply after a claim carries [], the old entries stay
                            // visible.
                            if(null!=mDatas&&mDatas.size()>0){
                                mAdapter.setDatas(mDatas);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**记录想要领取活动的位置*/
    private int mPosition;
    /**
     * Builds a new HttpUtils client on each call and posts a UTF-8 JSON body; type 0 goes to
     * netCallBack, type 1 goes to netGetBack, and any other type sends nothing.
     */
    private void reqNet(String url, int type, int activeID) {
        RequestParams params = new RequestParams();
        HttpUtils client = new HttpUtils();
        // Both the socket read and the connection attempt give up after 6000 ms, which then leads
        // to the callback's onFailure.
        client.configSoTimeout(6000);
        client.configTimeout(6000);
        JSONObject jsonParams = new JSONObject();
        switch (type) {
            case 0:
                try {
                    jsonParams.put("hospitalId", mHospitalId);
                    // The phone comes from the shared preferences key "phonNum"; when none is
                    // stored, the empty default is sent as is.
                    jsonParams.put("phone", SharedPreferencesUtil.getData(getActivity(),"phonNum", ""));
                    params.setBodyEntity(new StringEntity(jsonParams.toString(), "utf-8"));
                    client.send(HttpRequest.HttpMethod.POST, url, params, netCallBack);
                } catch (UnsupportedEncodingException e) {
                    // utf-8 is always supported; nothing is sent in this case
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                //领取活动
                try {
                    jsonParams.put("phone", SharedPreferencesUtil.getData(getActivity(),"phonNum", ""));
                    // activeID is the prefId of the adapter row chosen in onTake.
                    jsonParams.put("prefId", activeID);
                    params.setBodyEntity(new StringEntity(jsonParams.toString(), "utf-8"));
                    client.send(HttpRequest.HttpMethod.POST, url, params, netGetBack);
                } catch (UnsupportedEncodingException e) {
                    // utf-8 is always supported; nothing is sent in this case
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Reloads the list only when "success" reads "true" and "message" is exactly "OK", so the
     * claimed row's new status and count come from the server. A request failure shows a short
     * toast, and a reply that parses but is not OK shows nothing.
     */
    RequestCallBack<String> netGetBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(getActivity(), "领取失败", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onSuccess(ResponseInfo<String> res) {
            String mResult = res.result.toString();
            JSONObject mBackResult;
            if (!TextUtils.isEmpty(mResult)) {
                try {
                    mBackResult = new JSONObject(mResult);
                    if ("true".equals(mBackResult.getString("success"))) {
                        String mGetResult = mBackResult.getString("message");
                        if(!TextUtils.isEmpty(mGetResult)&&"OK".equals(mGetResult)){
                            //领取成功后重新加载活动列表
                            if(null!=mAdapter){
                                List<HospitalActive> mDatas = mAdapter.getDatas();
                                if(null!=mDatas&&mDatas.size()>0){
                                    // The row at mPosition, set by onTake, must be non-null for
                                    // the reload to run; the reload repeats the type-0 request
                                    // that initData sends.
                                    HospitalActive mActive = mDatas.get(mPosition);
                                    if(null!=mActive){
                                        reqNet(Url.getBaseUrl()+"PetMedical/pet/hosActicityList.do",0,0);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
        
    /**
     * Rows reuse views through a Holder kept in each view's tag; this class's own mDatas field
     * hides the fragment field with the same name.
     */
    private class HospitalActiveAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<HospitalActive> mDatas;

        public HospitalActiveAdapter(Context context) {
            super();
            if (null != context) {
                mContext = context;
                if (null == mInflater) {
                    mInflater = LayoutInflater.from(context);
                }
            }
        }

        /**
         * Stores the given reference without copying and refreshes the ListView; passing null
         * empties the list.
         */
        public void setDatas(List<HospitalActive> datas) {
            this.mDatas = datas;
            notifyDataSetChanged();
        }
        
        public List<HospitalActive> getDatas(){
            return mDatas;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both count as zero rows.
            return (null == mDatas || mDatas.size() <= 0) ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == mDatas || mDatas.size() <= 0) ? null : mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (null == mDatas || mDatas.size() <= 0) ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            if (null == convertView) {
                mHolder = new Holder();
                if (null == mInflater) {
                    mInflater = LayoutInflater.from(mContext);
                }
                // Inflated with a null parent, so layout params set on the row layout's root are
                // not taken from the ListView.
                convertView = mInflater.inflate(R.layout.item_fragment_hospitals_active, null);
                mHolder.mCouponPic = convertView.findViewById(R.id.hospital_active_img);
                mHolder.mCouponRate = convertView.findViewById(R.id.hospital_coupon_rate);
                mHolder.mCouponName = convertView.findViewById(R.id.hospital_coupon_name);
                mHolder.mCouponInfo = convertView.findViewById(R.id.hosoiptal_coupon_desc);
                mHolder.mCouponTime = convertView.findViewById(R.id.hosoiptal_coupon_deadline);
                mHolder.mCouponCount = convertView.findViewById(R.id.hospital_hav_count);
                mHolder.mCouponBtn = convertView.findViewById(R.id.hospital_get_coupon);

                // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            if (null != mDatas && mDatas.size() > 0) {
                HospitalActive mActive = mDatas.get(position);
                if (null != mActive) {
                    if (null == mImageInstance) {
                        mImageInstance = ImageLoader.getInstance();
                    }
                    // Fetches the loader here if it is still null, so a getView call that runs
                    // before initImageLoader still has one.
                    mImageInstance.displayImage(mActive.getPrefPic(), mHolder.mCouponPic, options);
                    mHolder.mCouponName.setText(mActive.getPrefName());
                    mHolder.mCouponRate.setText(mActive.getPrefDisCount());
                    mHolder.mCouponInfo.setText(mActive.getPrefDesc());
                    mHolder.mCouponCount.setText("已有"+mActive.getReceivedCount()+"人领取");
                    // prefTime is turned into a string and formatted by FormatUtil.getActiveDate
                    // for the deadline label.
                    mHolder.mCouponTime.setText("截止日期至："+FormatUtil.getActiveDate(String.valueOf(mActive.getPrefTime())));
                    // Status 0 uses the claimable style and claims through onTake; 1 uses the
                    // unclaimable style with a click that does nothing; 2 and 3 use the
                    // unclaimable style and open login only when no phone is stored. Each branch
                    // sets a new listener so a recycled button does not keep an earlier row's
                    // action.
                    if(mActive.getPrefStatus()==0){
                        mHolder.mCouponBtn.setText(mActive.getStatusDesc());
                        mHolder.mCouponBtn.setBackgroundResource(R.drawable.btn_active_get);
                        mHolder.mCouponBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTake(position);
                            }
                        });
                    }else if(mActive.getPrefStatus()==1){
                        mHolder.mCouponBtn.setText(mActive.getStatusDesc());
                        mHolder.mCouponBtn.setBackgroundResource(R.drawable.btn_active_unget);
                        mHolder.mCouponBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }else if(mActive.getPrefStatus()==2){
                        mHolder.mCouponBtn.setText(mActive.getStatusDesc());
                        mHolder.mCouponBtn.setBackgroundResource(R.drawable.btn_active_unget);
                        mHolder.mCouponBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLoginCheck();
                            }
                        });
                    }else if(mActive.getPrefStatus()==3){
                        mHolder.mCouponBtn.setText(mActive.getStatusDesc());
                        mHolder.mCouponBtn.setBackgroundResource(R.drawable.btn_active_unget);
                        mHolder.mCouponBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLoginCheck();
                            }
                        });
                    }
                    // Runs after the status branches, so an isTimed value of 1 overrides any of
                    // them with the unclaimable style and a click that does nothing, while the
                    // text stays statusDesc.
                    if(mActive.getIsTimed()==1){
                        mHolder.mCouponBtn.setText(mActive.getStatusDesc());
                        mHolder.mCouponBtn.setBackgroundResource(R.drawable.btn_active_unget);
                        mHolder.mCouponBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        /**
         * Holds the child views of one inflated row; getView creates one per new row view.
         */
        class Holder {
            private ImageView mCouponPic;
            private TextView mCouponName;
            private TextView mCouponRate;
            private TextView mCouponBtn;
            private TextView mCouponInfo;
            private TextView mCouponCount;
            private TextView mCouponTime;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	// Refreshes the fragment's mDatas from the adapter, then opens the detail fragment with
    	// the hospital id, the row's prefId as activeId and its href as activeShareUrl.
    	mDatas = mAdapter.getDatas();
		if(null!=mDatas&&mDatas.size()>0){
			HospitalActive mActive = mDatas.get(position);
			if(null!=mActive){
				Bundle mBundle = new Bundle();
				mBundle.putInt("hospitalId", this.mHospitalId);
				mBundle.putInt("activeId", mActive.getPrefId());
				mBundle.putString("activeShareUrl", mActive.getHref());
				HospitalActiveDescFragment mDescFragment = new HospitalActiveDescFragment();
				mDescFragment.setArguments(mBundle);
				((MainActivity)getActivity()).replaceFragment(mDescFragment);
			}
		}
    }
    
    /**判断用户是否登陆*/
    public boolean onLoginCheck(){
        // Any non-empty stored phone counts as logged in; otherwise the screen is replaced with
        // LoginFragment and false is returned. The adapter's callers do not use the return value.
        boolean isLogin = false;
        Object mPhone = SharedPreferencesUtil.getData(getActivity(), "phonNum", "");
        if(TextUtils.isEmpty(mPhone.toString())){
            //用户未登陆,请用户先登陆
            ((MainActivity) getActivity()).replaceFragment(new LoginFragment());
        }else{
            isLogin = true;
        }
        return isLogin;
    }
    
    /**判断用户是否登陆,如果未登录先跳转登录,然后去接口领取*/
    public void onTake(final int position){
        // Saved before the login check so netGetBack can look up the same row when the claim reply
        // arrives.
        mPosition = position;
        Object mPhone = SharedPreferencesUtil.getData(getActivity(), "phonNum", "");
        // Without a stored phone number only the login page opens; no claim is sent.
        if(TextUtils.isEmpty(mPhone.toString())){
            //用户未登陆,请用户先登陆
            ((MainActivity) getActivity()).replaceFragment(new LoginFragment());
            return;
        }
        // Reads the adapter's list, not the fragment's mDatas, so the index matches the list the
        // button was drawn from.
        List<HospitalActive> mDatas = mAdapter.getDatas();
        if(null!=mDatas&&mDatas.size()>0){
            HospitalActive mActive = mDatas.get(position);
            if(null!=mActive){
                reqNet(Url.getBaseUrl()+"PetMedical/pet/receiveActicity.do",1,mActive.getPrefId());
            }
        }
    
    }
    
}
