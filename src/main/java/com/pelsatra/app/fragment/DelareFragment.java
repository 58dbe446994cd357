/*
 * Shows a static declaration page. The constructor sets the inherited header and bottom-bar
 * fields: a back arrow, the title, hidden right-hand buttons and commit button, and no bottom bar.
 * onCreateView then loads a bundled HTML page into a WebView.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.pelsatra.app.R;

/**
 * 声明：
 */
public class DelareFragment extends BaseFragment {

    public DelareFragment(){
        super();
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "声明";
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layoutId is assigned before the base onCreateView is called, so that call works with
        // this fragment's layout. ViewUtils.inject then binds any annotated members against the
        // view it returns.
        layoutId = R.layout.fragment_declare;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this,view);
        WebView wv = (WebView)view.findViewById(R.id.declare_webview);
        // The page is read from the app's assets folder, so it shows without any network request
        // or server state.
        wv.loadUrl("file:///android_asset/agreement.html");
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
    }

}
