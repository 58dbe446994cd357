/*
 * Handles three gestures itself and leaves the rest to ListView. On down, onInterceptTouchEvent
 * records the point, finds the SwipeRow under it and closes any other open row. decideMode then
 * fixes one mode per gesture and cancels ListView's own handling. After that, onTouchEvent scrolls
 * the row's menu or drives the header or footer LoadingLayout. mRefreshing and mLoading are set
 * when onRefresh or onLoadMore fires, and they block further pulls of that kind until stopRefresh
 * or stopLoadMore.
 */
package com.pelsatra.app.lib.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.lib.pulltorefresh.internal.LoadingLayout;

/**
 * ListView whose rows, swiped to the left, show the menu that the SwipeMenuCreator made for them;
 * tapping a menu item calls onMenuItemClick(row, menu, item index). Pulling down at the top calls
 * onRefresh, pulling up at the end or tapping the footer calls onLoadMore, each when enabled.
 * The refresh header is the first row, so item click positions start at 1; menu positions are the
 * adapter's own (from 0).
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * The mode stays NONE until decideMode picks one, and it is reset on each down and on lift or
	 * cancel.
	 */
	private static final int NONE = 0, SWIPE = 1, PULL_DOWN = 2, PULL_UP = 3;
	private final LoadingLayout mHeader, mFooter;
	private final int mTouchSlop, mThreshold;
	private boolean mPullRefreshEnable = true, mPullLoadEnable, mRefreshing, mLoading;
	private IXListViewListener mListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuListener;
	private int mTouchMode;
	private float mDownX, mDownY;
	/**
	 * mRow is the row under the finger at down, or null over the header, the footer or empty
	 * space; mOpenRow is the one row left with its menu showing.
	 */
	private SwipeRow mRow, mOpenRow;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new LoadingLayout(context, "查看更多", "松开加载更多", "正在加载...");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The header is list position 0, so adapter item n is at position n + 1 for clicks and
		// pointToPosition.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			mHeader.hide();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			// An enabled footer shows its pull label as a row that can be tapped to load more.
			mFooter.pull(false);
		} else {
			mFooter.hide();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeader.setLastUpdatedLabel("最近更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.hide();
	}

	public void stopLoadMore() {
		mLoading = false;
		// Puts the footer back to its pull label or hidden, following the current setting.
		setPullLoadEnable(mPullLoadEnable);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeader.refreshing();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.refreshing();
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/** Shows each row of the adapter inside a SwipeRow that holds the row's menu. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapper forwards counts, ids, view types and observers to the given adapter, so
		// notifyDataSetChanged on that adapter updates this list.
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SwipeRow row = convertView == null ? new SwipeRow(getContext()) : (SwipeRow) convertView;
				// The old content goes back to the inner adapter as its convertView; bind swaps
				// the content only if a different view comes back, and it records the adapter
				// position for menu clicks.
				row.bind(adapter.getView(position, row.content, row), position);
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchMode = NONE;
			// pointToPosition counts the header, so subtracting the first visible position gives
			// the child index; off any row it returns -1, and getChildAt then gives null.
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			// Touching anywhere but the open row closes it; touching the open row keeps it open so
			// it can be dragged shut.
			if (mOpenRow != null && mOpenRow != mRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && decideMode(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Decides once per gesture whether it swipes a row or pulls the list; true once it does. */
	private boolean decideMode(MotionEvent ev) {
		if (mTouchMode == NONE) {
			float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
			// Swipe is checked first: e.g. with a slop of 16 px, dx -30 and dy 10 on a row with a
			// menu give SWIPE even at the list's top.
			if (mRow != null && mRow.menuWidth() > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mTouchMode = SWIPE;
			} else if (dy > mTouchSlop && mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop() >= 0) {
				mTouchMode = PULL_DOWN;
			} else if (-dy > mTouchSlop && mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& getChildAt(getChildCount() - 1).getBottom() <= getHeight()) {
				mTouchMode = PULL_UP;
			} else {
				return false;
			}
			// the list itself no longer scrolls or clicks in this gesture
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// decideMode is also called here because moves can reach onTouchEvent without passing
		// through onInterceptTouchEvent, as when no child took the down.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || !decideMode(ev)) {
			return super.onTouchEvent(ev);
		}
		boolean up = ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL;
		if (mTouchMode == SWIPE) {
			int width = mRow.menuWidth();
			// The menu offset is clamped to 0..width. With a 200 px menu, a closed row dragged 80
			// px left gives 80, and an open row dragged 50 px right gives 150.
			int x = Math.max(0, Math.min(width, (mRow == mOpenRow ? width : 0) - (int) (ev.getX() - mDownX)));
			if (up) {
				// Snaps on lift: 120 of 200 opens fully, and 90 closes.
				x = x > width / 2 ? width : 0;
				mOpenRow = x > 0 ? mRow : null;
			}
			// Scrolling the row right by x slides its content left and uncovers x pixels of the
			// menu laid out after it.
			mRow.scrollTo(x, 0);
		} else {
			boolean far = Math.abs(ev.getY() - mDownY) > mThreshold;
			LoadingLayout layout = mTouchMode == PULL_DOWN ? mHeader : mFooter;
			if (!up) {
				layout.pull(far);
				// Scrolls by the row's current height on each move so the growing loading row
				// comes into view.
				smoothScrollBy(mTouchMode == PULL_DOWN ? -mHeader.getHeight() : mFooter.getHeight(), 200);
			} else if (far && ev.getAction() == MotionEvent.ACTION_UP) {
				if (mTouchMode == PULL_DOWN) {
					startRefresh();
				} else {
					startLoadMore();
				}
			} else if (mTouchMode == PULL_DOWN) {
				mHeader.hide();
			} else {
				// A pull-up starts only with load-more enabled, so the footer returns to its pull
				// label rather than hiding.
				mFooter.pull(false);
			}
		}
		if (up) {
			mTouchMode = NONE;
		}
		return true;
	}

	/** A list row laid out as [content | menu items]; scrolling it to the right shows the menu. */
	private class SwipeRow extends LinearLayout {

		/**
		 * The menu is filled once, when the row is made, so a creator set later reaches only rows
		 * made after it; with no items, menuWidth is 0 and the row never swipes.
		 */
		private final SwipeMenu menu = new SwipeMenu();
		private View content;
		private int position;

		SwipeRow(Context context) {
			super(context);
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the row before reporting its adapter position, menu and item
						// index.
						scrollTo(0, 0);
						mOpenRow = null;
						if (mMenuListener != null) {
							mMenuListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		void bind(View view, int position) {
			this.position = position;
			scrollTo(0, 0);
			if (view != content) {
				removeView(content);
				content = view;
				addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.items) {
				width += item.width;
			}
			return width;
		}
	}
}
