/*
 * Base screen for fragments hosted by MainActivity: public fields describe the header, bottom bar
 * and tab styling, and subclasses set them before the view exists. Subclasses also set layoutId
 * for onCreateView. Setup then runs in order: onCreateView inflates and injects views, initView
 * finds the optional WebView, and initData hands the fragment to MainActivity.resetData and loads
 * webUrl. pop shows a one- or two-level list popup whose clicks go through the shared handler. net
 * is a static helper that posts a JSON body over HTTP and passes the parsed JSON reply to a
 * callback.
 */
package com.pelsatra.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.BaseActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.PopLVAdapter;
import com.pelsatra.app.adapter.PopSecondLVAdapter;
import com.pelsatra.app.i.IBaseActFrag;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseFragment extends Fragment 
                          implements IBaseActFrag{
public int right1Visibility;
public int headVisibility;
public int bottomVisibility;
public int commitVisibility;
public String title;
public int leftVisibility = View.INVISIBLE;
public int leftSpitVisibility = View.INVISIBLE;
public int leftImg = -1;
public int leftCityNameVisiable = View.GONE;
public int leftCityImgVisiable = View.GONE;
public String title2;

public int mMessageShow = View.VISIBLE;
public String msgNum = "0";
public int msgNumVisible = View.VISIBLE; 
public int right1Img;
public int right2Visibility;
public int right3Visibility;
public int right2Img = -1;
public int msgCenterVisibility;
/**
 * Copied when the field is initialised, while right2Visibility still holds its default 0
 * (View.VISIBLE), so later assignments to right2Visibility in a constructor do not change this
 * value.
 */
public int right2TVVisibility = right2Visibility;
public String mHeadSearchBarHint = "";
public String commitTV = "提交";
public int commitbtncolor = R.color.fuchsia;

public int uchongivImg = R.drawable.uchongunselect;
public int timerImg  =  R.drawable.timer_unselect;
public int hospitalImg  =  R.drawable.hospital_unselect;
public int myImg  =  R.drawable.myaccount_select;

public int uchongtvcolor = R.color.text;
public int timertvcolor = R.color.black;
public int hospitaltvcolor = R.color.black;
public int mytvcolor = R.color.blue;
public int mCouponSelectorVisiable;
public int mCollectionSelectorVisiable;
public int mActiveLinkVisiable;
public int mActiveLinkCollect;
public int layoutId;
protected int webLayoutId;
protected String webUrl;
private View mView;
protected WebView mWebView;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	 // layoutId has to be assigned before this call, as BespeakSuccess does; the inflated root is
	 // kept in mView for initView and pop.
	 mView= inflater.inflate(layoutId,null); 
	 ViewUtils.inject(this, mView);
	 return mView;
}
@Override
public void onPause() {
	super.onPause();
}

@Override
public void onStop() {
	super.onStop();
}
@Override
public void onDestroy() {
	super.onDestroy();
}
public void onClick(View view) {
	
}
/**
 * Needs mView from onCreateView, and the host activity must be a BaseActivity or the cast fails.
 */
public void initView() {
	if(webLayoutId!=0){
		// Only when a subclass sets webLayoutId; otherwise mWebView stays null and initData skips
		// all web setup.
		mWebView=(WebView) mView.findViewById(webLayoutId);
	}
	((BaseActivity)getActivity()).hideKeyboard();
}
/**
 * Must run after initView, because mWebView is only found there; the host must be a MainActivity
 * for the cast to succeed.
 */
public void initData() {
	 ((MainActivity)getActivity()).resetData(this);
	 // The WebView is set up only when it exists and webUrl is non-null and non-empty.
	 if(mWebView!=null&&webUrl!=null&&!webUrl.isEmpty()){
		 WebSettings mSettings=mWebView.getSettings();
		 mSettings.setBuiltInZoomControls(true);
		 mSettings.setJavaScriptEnabled(true);
		 mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	     mSettings.setUseWideViewPort(true);
	     mSettings.setLoadWithOverviewMode(true);
	     mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);	
	     mWebView.loadUrl(webUrl);
	     mWebView.setWebViewClient(new WebViewClient() {  
	            // Every link is loaded inside this same WebView and reported as handled, so
	            // navigation stays in the fragment.
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	view.loadUrl(url);   
	            	return true;  
	            }  
	            @Override  
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                super.onPageStarted(view, url, favicon);   
	            }  
	            @Override  
	            public void onPageFinished(WebView view, String url) {  
	            	// Keeps webUrl in step with the page actually shown after links or redirects.
	            	webUrl=view.getUrl();
	                super.onPageFinished(view, url);  
	            }
	        }); 
	     mWebView.setWebChromeClient(new WebChromeClient() {
	            @SuppressWarnings("static-access")
				public void onProgressChanged(WebView view, int newProgress) {               
	                          
	            }
	        });
	 }
}
PopLVAdapter firstPopAdapter;
private List firstPopItems ;
protected String[][] secondPopItems ;
/**
 * Sizes the popup from the screen, full width and one third of the height (a 1080x1920 display
 * gives 1080x640), and places it 20 px below v. The value returned is Constan.currentLVPosition at
 * show time, so it holds the row picked in an earlier popup, not in this one, because clicks
 * arrive later.
 */
public int pop(View v,int popLayoutId,int listviewId, List firstItems , String[][] secondItems ,Context context) {
	this.mContext=context;
	this.firstPopItems = firstItems;
	this.secondPopItems = secondItems;
	DisplayMetrics dm = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screen_width=dm.widthPixels;
	int screen_height=dm.heightPixels;
	int popWidth = screen_width;
	int popHeight = screen_height / 3;
	
	int[] location = new int[2];
	v.getLocationOnScreen(location);
	// All four deltas are zero, so the view does not move; the animation only runs for the 300 ms
	// set below.
	TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);
	popview = LayoutInflater.from(getActivity()).inflate(popLayoutId, null);
	mPopupWindow = new PopupWindow(popview, popWidth, popHeight,true);
	mPopupWindow.setTouchable(true);
	mPopupWindow.setOutsideTouchable(true); 
	popview.setFocusable(true);
	popview.setFocusableInTouchMode(true);
	mPopupWindow.setBackgroundDrawable(getResources()
	.getDrawable(R.drawable.gray_bg));
	mView.setFocusableInTouchMode(true);
	firstPopLV = (ListView) popview.findViewById(listviewId);
	firstPopAdapter = new PopLVAdapter(getActivity(),firstItems);
	firstPopLV.setAdapter(firstPopAdapter);
	firstPopAdapter.notifyDataSetChanged();
	
	firstPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is stored globally, highlighted, and sent as arg1 with what 0 to
			// handler, which rebuilds the second list on the main thread.
			Constan.currentLVPosition= position;
			firstPopAdapter.setSelectedPosition(position);
			Message msg = handler.obtainMessage();
			msg.arg1 = position;
			msg.what = 0;
			handler.sendMessage(msg);
			// A two-list popup stays open so that its rebuilt second list can be seen and picked.
			if (secondItems == null) {
				mPopupWindow.dismiss();
			}
			// Matching uses the exact runtime simple class name, so only Button, TextView and
			// EditText anchors get the picked item's text; a view of any other class keeps its
			// label.
			if(v.getClass().getSimpleName().equalsIgnoreCase("Button")){
				((TextView)v).setText(firstItems.get(position) .toString());
			}else if(v.getClass().getSimpleName().equalsIgnoreCase("TextView")){
				((TextView)v).setText(firstItems.get(position) .toString());
			}else if(v.getClass().getSimpleName().equalsIgnoreCase("EditText")){
				((TextView)v).setText(firstItems.get(position) .toString());
			}

			// Subclass hook, run after the label is updated (and a single-list popup closed).
			afterItemClick();
		}
	});
	
	if(secondItems != null){
		// The second list is looked up by the fixed id poptwo_lv2, not listviewId, so a two-level
		// popup layout must contain that id. secondItems needs at least one row, because row 0 is
		// shown first.
		secondPopLV = (ListView) popview.findViewById(R.id.poptwo_lv2);
		secondPopAdapter = new PopSecondLVAdapter(getActivity(),secondItems[0]);
		secondPopLV.setAdapter(secondPopAdapter);
		secondPopAdapter.notifyDataSetChanged();
		
		secondPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A second-level pick only shows its position in a toast; nothing is stored and
				// the popup stays open.
				Toast.makeText(getActivity(), "itemL:"+position, Toast.LENGTH_SHORT).show();
			}
		});
	}
	animation.setDuration(300);
	
	popview.setAnimation(animation);
	popview.startAnimation(animation);
	
	mPopupWindow.showAsDropDown(v,0,20);
	
	return Constan.currentLVPosition;
}
/**
 * Set by pop; getDrawable reads it, so that method needs pop to have run first.
 */
private Context mContext;
@SuppressWarnings("deprecation")
private Drawable getDrawable() {
	ShapeDrawable bgdrawable=new ShapeDrawable(new OvalShape());
	bgdrawable.getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));
	return bgdrawable;
}

public void afterItemClick() {
	
}
public PopupWindow mPopupWindow = null;
View popview = null;
ListView firstPopLV = null;
ListView secondPopLV = null;
PopSecondLVAdapter secondPopAdapter = null;

/**
 * With no second level, a message only refreshes the first list. Otherwise arg1 picks the row of
 * secondPopItems to show in the second list.
 */
Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		if(null==secondPopItems) {
			firstPopAdapter.notifyDataSetChanged();
			
		}else{
			secondPopAdapter = new PopSecondLVAdapter(getActivity(),secondPopItems[msg.arg1]);
			secondPopLV.setAdapter(secondPopAdapter);
			secondPopAdapter.notifyDataSetChanged();	
		}
		
		// message code 291 also refreshes both lists and closes the popup
		if(msg!=null&&291==msg.what){
				// With only a first list, a 291 message refreshes that list once above but neither
				// reaches this block nor closes the popup.
				if(secondPopItems!=null&&secondPopItems.length>0){
					secondPopAdapter = new PopSecondLVAdapter(getActivity(),secondPopItems[msg.arg1]);
					secondPopLV.setAdapter(secondPopAdapter);
					firstPopAdapter.notifyDataSetChanged();
					secondPopAdapter.notifyDataSetChanged();
					if(mPopupWindow != null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
				
		}
	}
}; 
/**
 * When obj is null the request has no body; otherwise the JSON text is sent as a UTF-8 string
 * entity.
 */
public static void net(JSONObject obj,final HttpRequest.HttpMethod httpMethod,String url, final NetCallbackI netI){

	final HttpUtils httpUtils = new HttpUtils();
	RequestParams requestParams = new RequestParams();
	try {
		if(obj != null){
			requestParams.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));
		}
		httpUtils.send(httpMethod, url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is tokenised and its first value is cast to JSONObject. When
						// parsing throws JSONException, only the trace is printed and netI gets
						// neither jsonParse nor afterFailure.
						JSONTokener jsonParser = new JSONTokener(responseInfo.result);
						try {
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							netI.jsonParse(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error,String msg) {
						// Transport or HTTP failures reach the caller only through afterFailure;
						// the error and message are not passed on.
						netI.afterFailure();
					}
				});
	} catch (UnsupportedEncodingException e) {
		// Raised by the StringEntity constructor, in which case send is never called.
		e.printStackTrace();
	}
	
}

/**
 * Back with a WebView goes back in its history, or ends the whole process through System.exit when
 * there is no history. Every call returns true, including other keys and fragments without a
 * WebView.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& mWebView != null) {
		if (mWebView.canGoBack()) {  
			mWebView.goBack();
			return true;  
		} else {
			System.exit(0);	 
		}
	}
	return true;
	
}

@Override
public void log(String string) {
	Log.i("jason", "------------>>>>" + string);
}
@Override
public void showToast(String msg) {
	// The toast is skipped for empty text or when the fragment has no activity or the activity is
	// finishing.
	if(!TextUtils.isEmpty(msg) && getActivity() != null && !getActivity().isFinishing()){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
@Override
public BaseActivity getContext_2() {
	return (BaseActivity)getActivity();
}
@Override
public void qStartActivity(Intent intent) {
	startActivity(intent);
	
}
@Override
public void qStartActivity(Class<? extends Activity> class1) {
	qStartActivity(class1, null);
	
}
/**
 * Extras are added only when a bundle is given; the overload without a bundle passes null.
 */
@Override
public void qStartActivity(Class<? extends Activity> class1, Bundle bundle) {
	Intent intent = new Intent();
	if(bundle != null){
		intent.putExtras(bundle);
	}
	intent.setClass(getActivity(), class1);
	startActivity(intent);
	
}
/**
 * Returning false leaves long clicks unconsumed.
 */
@Override
public boolean onLongClick(View v) {
	return false;
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	
}
/**
 * Returning false leaves item long clicks unconsumed.
 */
@Override
public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
	return false;
}
}
