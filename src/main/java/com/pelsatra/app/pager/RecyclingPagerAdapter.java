package com.pelsatra.app.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * PagerAdapter whose pages come from getView, handed a page view that left the pager before (or
 * null) to fill again, like a list adapter's convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayDeque<View> mRecycled = new ArrayDeque<>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll gives null when none is waiting, and getView must then build a view.
		View view = getView(position, mRecycled.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The last page removed is reused first, for any position. Pages should therefore share
		// one layout.
		mRecycled.push((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key.
		return view == object;
	}
}
