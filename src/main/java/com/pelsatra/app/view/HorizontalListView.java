/*
 * Lays out every adapter row side by side from the left padding and scrolls the content
 * horizontally with scrollTo. Rows are built fresh from the adapter each time it is set or reports
 * a change, with no view recycling. Touches are split into drags and taps by the system touch
 * slop: a drag claims the gesture from the parent and scrolls within bounds, and a release without
 * a drag is hit-tested against the rows to fire an item click.
 */
package com.pelsatra.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：所有行从左到右排开，横向拖动滚动，点击一行回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Distance in pixels the finger must move sideways before a press counts as a drag.
	 */
	private final int mTouchSlop;
	private ListAdapter mAdapter;
	/**
	 * mDownX anchors the slop check, and mLastX is the previous x used for scroll deltas.
	 */
	private float mDownX, mLastX;
	private boolean mDragging;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters the old adapter so that its changes no longer rebuild this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		// The scroll goes back to the start because the old offset may not fit the new content.
		scrollTo(0, 0);
		fillRows();
	}

	private void fillRows() {
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView asks the adapter for a new view every time.
			View row = mAdapter.getView(i, null, this);
			LayoutParams params = row.getLayoutParams();
			// Passing true for preventRequestLayout avoids one layout request per row, since a
			// single request follows the loop. Rows without params get wrap-content width and full
			// height.
			addViewInLayout(row, -1, params != null ? params
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// rows are not selectable here
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// Width is measured UNSPECIFIED, so each row takes its natural width whatever the
			// list's width; height follows the parent's spec minus vertical padding.
			row.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, row.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), row.getLayoutParams().height));
			height = Math.max(height, row.getMeasuredHeight());
		}
		// The list's own width comes from its spec, and its height is the tallest row plus
		// padding, limited by resolveSize.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			row.layout(x, getPaddingTop(), x + row.getMeasuredWidth(), getPaddingTop() + row.getMeasuredHeight());
			// Each row starts where the previous one ended, with no gap: a row 120 wide placed at
			// x=10 pushes the next row to 130.
			x += row.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returns true once dragging, so later moves come to onTouchEvent instead of going to the
		// touched row.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches that land on empty space come here directly, so they go through the same
			// detector.
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onInterceptTouchEvent(ev);
			if (mDragging) {
				// Content width is the right edge of the last row plus the right padding, and the
				// maximum scroll is how far it exceeds the view, never below 0. Example: content
				// 1000 and width 400 give a maximum of 600.
				int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
				int max = Math.max(0, contentWidth - getWidth());
				// Moving the finger left raises scrollX, and the result is clamped to the range 0
				// to max.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
			}
			// Updated after scrolling, so each move scrolls only by its own delta.
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// Adding scrollX maps the touch from view coordinates to content coordinates,
				// where the row bounds are.
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View row = getChildAt(i);
					if (x >= row.getLeft() && x < row.getRight()) {
						// The position equals the child index because rows are added in adapter
						// order.
						performItemClick(row, i, mAdapter.getItemId(i));
					}
				}
			}
			break;
		}
		// Consumes every event so that the rest of the gesture keeps arriving here.
		return true;
	}
}
