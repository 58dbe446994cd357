package com.pelsatra.app.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The header loading row is the list's first row, so item positions
 * start at 1; the footer loading row follows the items.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		// Added here, before any adapter is set. The false flag keeps both rows from being
		// selected or clicked as items.
		list.addHeaderView(mHeaderLayout, null, false);
		list.addFooterView(mFooterLayout, null, false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// more rows than the header and footer, and the last item on screen
				boolean lastVisible = totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
				// Fires only on the change to visible. For example, header + 10 items + footer
				// gives a total of 12, and the last item shows once first + count >= 11.
				if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				// Tracked even without a listener, so a listener set later does not fire for an
				// item already on screen.
				mLastItemVisible = lastVisible;
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// Child 0 is the header row. A top of 0 or more means it is not scrolled partly off.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		// The last position is the footer row, so the list must be scrolled fully to its end.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
	}

	@Override
	protected void scrollToLoading(boolean fromStart) {
		// by the row's height: scrolling to its position never ends when a divider keeps the row below the list
		getRefreshableView().smoothScrollBy(fromStart ? -mHeaderLayout.getHeight() : mFooterLayout.getHeight(), 200);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/** Moves the empty view over the list, which the list then hides while it has no items. */
	public void setEmptyView(View emptyView) {
		// A view has one parent, so it is detached before being added here.
		if (emptyView.getParent() != null) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		// Laid over the list in this FrameLayout, filling it.
		addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getRefreshableView().setEmptyView(emptyView);
	}
}
