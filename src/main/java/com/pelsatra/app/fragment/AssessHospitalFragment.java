/*
 * Lets the user rate a hospital with a star bar and a text comment and posts the rating to the
 * server. The hospital id, a type and a key id come in through the constructor and are also stored
 * in the arguments as an int array, which onCreateView reads back. For type 1, takeAssess first
 * posts the key id to the order-finish endpoint, whose reply replaces the screen with the
 * reservation history. It then posts the comment. For any other type it posts only the comment.
 * The isAssessing flag stops a second comment request until the comment callback clears it.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给医院打评价
 */
@SuppressLint("ValidFragment")
public class AssessHospitalFragment extends BaseFragment {


    @ViewInject(R.id.fragment_assess_userassess)
    private EditText mMyAssess;

    private String userAssess;

    @ViewInject(R.id.fragment_user_assess_health)
    private RatingBar mMyRating;

    /**
     * Read from the RatingBar when submitting, so it can hold half stars such as 3.5, and sent as
     * allStar.
     */
    private float assTotality;

    protected Task task;

    /**
     * The hospital id, type and key id are kept in fields and in the arguments bundle.
     */
    private int mHospitalId;
    
    /**
     * Set when a comment request starts and cleared in both the success and the failure callback.
     * While it is set, further comment submits are ignored.
     */
    private boolean isAssessing;
    /**
     * A value of 1 also sends the order-finish request and changes how the comment reply leaves
     * the screen.
     */
    int type;

    /**
     * Sent as idKey to the order-finish endpoint. It is used only when type is 1.
     */
    int keyid;
    
    
    /**
     * Sets up the same header as the other constructor. The ids stay zero unless onCreateView
     * finds them in the arguments.
     */
    @SuppressLint("ValidFragment")
	public AssessHospitalFragment() {
        super();
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "我要评价";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";//消息的数量
        commitVisibility = View.VISIBLE;
        commitTV = "提交";
        commitbtncolor = R.color.fuchsia;
        bottomVisibility = View.GONE;
    }
    
    /**
     * The lint warning is suppressed because this fragment takes its ids through a constructor;
     * they are also put into the arguments, which a recreated fragment reads back.
     */
    @SuppressLint("ValidFragment")
	public AssessHospitalFragment(int hospitalId, int type, int keyid) {
        // The header setup matches the no-argument constructor exactly.
        super();
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "我要评价";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";//消息的数量
        commitVisibility = View.VISIBLE;
        commitTV = "提交";
        commitbtncolor = R.color.fuchsia;
        bottomVisibility = View.GONE;
        mHospitalId = hospitalId;
        this.type = type;
        this.keyid = keyid;
        // Kept for the no-argument constructor the system uses when it recreates the fragment.
        Bundle args = new Bundle();
        // The array order [hospitalId, type, keyid] has to match the indexes read back in
        // onCreateView.
        args.putIntArray("ids", new int[] { hospitalId, type, keyid });
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutId = R.layout.access_hospital;
        // Arguments, when present, override the fields. This restores the ids on a fragment that
        // was built with the no-argument constructor.
        if (getArguments() != null && getArguments().getIntArray("ids") != null) {
            int[] ids = getArguments().getIntArray("ids");
            mHospitalId = ids[0];
            type = ids[1];
            keyid = ids[2];
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        ((MainActivity) getActivity()).head_commit_tv.setClickable(true);
    }

    public void takeAssess() {
    	
    	// The finish request sits outside the isAssessing check, so it is sent on every call when
    	// type is 1. Only the comment request is guarded.
    	if(type == 1){    		
            JSONObject idObj = new JSONObject();

    		try {
    			// If putting the key fails, the trace is printed and the request is still sent
    			// with the object as it stands.
    			idObj.put("idKey", keyid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		NetCallbackI netCallback = new NetCallbackI() {
				
				@Override
				public void jsonParse(JSONObject jsonObj) {
						((MainActivity) getActivity()).replaceFragment(new ReservationHistoryFragment());
				    } 			
				@Override
				public void afterFailure() {
				}
			};
			net(idObj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+"PetMedical/Order/finish.do" , netCallback);
    		
	        if(!isAssessing){
	        	isAssessing = true;
	            userAssess = mMyAssess.getText().toString();
            assTotality = mMyRating.getRating();
            hospitalsCommentNet();
        }
    		
    		
    	}else{
    		
            if (!isAssessing) {
                isAssessing = true;
                userAssess = mMyAssess.getText().toString();
                assTotality = mMyRating.getRating();
                hospitalsCommentNet();
            }
    	}
    }

    /**
     * Sends the hospital id, the stored "phonNum" value as phone, the comment text and the star
     * rating as one JSON body.
     */
    private void hospitalsCommentNet() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hospitalId", mHospitalId);
            obj.put("phone",
                    SharedPreferencesUtil.getData(getActivity(), "phonNum",
                            ""));
            obj.put("contents", userAssess);//评价内容
            obj.put("allStar", assTotality);//评分星级
            Utils.log("评价医院"+obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetCallbackI netCallbackI = new HospitalsCommentNetCallback();
        net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/collection/hospitalsComment.do", netCallbackI);
    }

    /**
     * On success, type 1 only toasts and hides the keyboard, because the finish request already
     * moves to the history screen. Other types also click the header back icon to leave. A false
     * "success" does nothing visible.
     */
    class HospitalsCommentNetCallback implements NetCallbackI {
        @Override
        public void jsonParse(JSONObject jsonObj) {
            Utils.log("评价医院返回结果"+jsonObj.toString());
            try {
                if (jsonObj.getBoolean("success")) {
                	if(type == 1){
                    ((MainActivity) getActivity()).showToast("评价成功");
                    ((MainActivity) getActivity()).hideKeyboard();
                	}else{
                    ((MainActivity) getActivity()).showToast("评价成功");
                    ((MainActivity) getActivity()).hideKeyboard();
                    ((MainActivity) getActivity()).head_left_iv.performClick();
                	}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after any parse error too, so the user can submit again.
            isAssessing = false;
        }

        @Override
        public void afterFailure() {
            showToast("评价失败！");
            isAssessing = false;
        }
    }


}
