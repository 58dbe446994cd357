/*
 * Shows a hospital's pictures in a swipeable pager with a page counter such as 2/5. initData reads
 * the picture list from the picList argument and sets up BitmapUtils with one placeholder for both
 * loading and failure. It attaches the adapter only when the list is non-empty. Each page is an
 * ImageView created on demand and loaded from the picture's image name, and the counter updates on
 * every page change.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.HospitalMsgPic;

import java.util.List;

public class HospitalMsgImagesFragment extends BaseFragment {
	private View view;
	@ViewInject(R.id.id_viewPager)
	private ViewPager mPager;
	@ViewInject(R.id.hospitalmsg_image_tv)
	private TextView hospitalmsg_image_tv;

	private List<HospitalMsgPic> mPics;
	private BitmapUtils mUtils;

	/**
	 * Hides both the header and the bottom bar, so the pager fills the screen, while the hospital
	 * tab stays marked as selected.
	 */
	public HospitalMsgImagesFragment() {
		leftVisibility=View.VISIBLE;
		leftImg=R.drawable.back;
		title = "医院图片浏览";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		msgNum="1";
		commitVisibility = View.GONE;
		headVisibility = View.GONE;
		bottomVisibility = View.GONE;
		uchongivImg=R.drawable.uchongunselect;
		timerImg=R.drawable.timer_unselect;
		hospitalImg=R.drawable.hospital_select;
		myImg=R.drawable.myaccount_unselect;
		uchongtvcolor=R.color.black;
		timertvcolor=R.color.black;
		hospitaltvcolor=R.color.blue;
		mytvcolor=R.color.black;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_hospital_msg_images;
		view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		mUtils = new BitmapUtils(getActivity());
		mUtils.configDefaultLoadingImage(R.drawable.defaul_hospital);
		mUtils.configDefaultLoadFailedImage(R.drawable.defaul_hospital);
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// The picList argument must hold a serializable List of HospitalMsgPic.
			mPics = (List<HospitalMsgPic>) mBundle.getSerializable("picList");
			if (mPics != null) {
				// The counter is 1-based: item 0 of 4 pictures shows 1/4. An empty list shows 1/0
				// and gets no adapter.
				hospitalmsg_image_tv.setText(mPager.getCurrentItem() + 1 + "/" + mPics.size());
			}
			if (mPics!=null&&mPics.size()>0) {
				mPager.setAdapter(new MyShowAdapter());
				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}
					
					@Override
					public void onPageSelected(int position) {
						// By the time a page is selected, the current item equals position.
						hospitalmsg_image_tv.setText(mPager.getCurrentItem() + 1 + "/" + mPics.size());
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}
		}
	}

	private class MyShowAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem returned as this page's key object.
			container.removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			// Rebuilds the loader if it is missing, with the same placeholders as initData.
			if (mUtils ==null){
				mUtils = new BitmapUtils(getActivity());
				mUtils.configDefaultLoadingImage(R.drawable.defaul_hospital);
				mUtils.configDefaultLoadFailedImage(R.drawable.defaul_hospital);
			}
			mUtils.display(imageView, mPics.get(position).getImg_name());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			// Reached only after initData set this adapter for a non-empty list.
			return mPics.size();
		}
	}
}
