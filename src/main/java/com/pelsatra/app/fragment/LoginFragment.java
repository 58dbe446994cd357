/*
 * Minimal login screen: the constructor sets the title bar and tab icons, and onCreateView
 * inflates fragment_login and injects the phone-number field before running the base initView and
 * initData.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;

public class LoginFragment extends BaseFragment {

    /**
     * Public, so other classes can read the entered phone number directly.
     */
    @ViewInject(R.id.login_phoneNum_et)
    public EditText login_phonenum;
    private LayoutInflater mInflater;
    private View view;
    
    private Button loginregist_next_btn;

    public LoginFragment() {
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "登录";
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept in a field; nothing else in this class reads it.
        this.mInflater = inflater;
        layoutId = R.layout.fragment_login;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds login_phonenum; it stays null until this runs.
        ViewUtils.inject(this, view);
        
        initView();
        initData();
        return view;
    }
    

}
