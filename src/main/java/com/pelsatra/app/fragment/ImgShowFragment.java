/*
 * Shows one image in full screen, taken from the "img" fragment argument and loaded through
 * ImageOpera into a stretched ImageView, or shows a toast when no image was passed. The
 * constructor sets the title-bar fields, and onCreateView reads the argument, inflates, injects
 * and loads.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.util.ImageOpera;

public class ImgShowFragment extends BaseFragment{
    
	private String img;
	@ViewInject(R.id.test)
	private ImageView mImage;
	
	public ImgShowFragment(){
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "资格证";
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
		mCollectionSelectorVisiable = View.GONE;
		mCouponSelectorVisiable = View.GONE;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.imgshow;
		// Needs a Bundle set with setArguments before the view is created; getArguments() is null
		// otherwise.
		img = getArguments().getString("img");
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, mView);
		mImage.setVisibility(View.VISIBLE);
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		//拿到界面传递过来的参数  然后去加载
		if(img!=null){
			ImageOpera.getInstance(getActivity()).loadImage(img,mImage);
		}else{
			showToast("证书暂无");
		}
		
		initView();
         initData();
		return mView;
	}

	@Override
	@OnClick({R.id.test
		    })
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {
		super.initView();
	}
}
