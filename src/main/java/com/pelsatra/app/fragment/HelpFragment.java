/*
 * Shows the help center screen: the header carries a back arrow and a title, the bottom bar is
 * removed, and a WebView in the layout loads a fixed help page when the view is created.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.pelsatra.app.R;

public class HelpFragment extends BaseFragment {
    /**
     * Sets the inherited header values: back arrow and title visible, right-hand buttons hidden,
     * bottom bar removed.
     */
    public HelpFragment(){
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "帮助中心";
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
        timertvcolor =  R.color.black;
        hospitaltvcolor = R.color.black;
        mytvcolor = R.color.blue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before the base call so it is in place when that call runs.
        this.layoutId = R.layout.fragment_help;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        WebView webView = (WebView) view.findViewById(R.id.help_webview);
        // The page starts loading before initView and initData run, and loads again each time the
        // view is recreated.
        webView.loadUrl("http://app.example/newuserpoint/");
        initView();
        initData();
        return view;
    }
}
