package com.pelsatra.app.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, once started, turns to the next page every interval (milliseconds), back to
 * the first after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Default is 3 seconds. A new interval takes effect from the next post.
	 */
	private long mInterval = 3000;
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// Wraps around; with 3 pages, page 2 goes to page 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			// Reposts even with fewer than 2 pages, so it keeps checking until stopAutoScroll.
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		// Removing first keeps one pending task however often start is called.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		removeCallbacks(mScrollTask);
	}
}
