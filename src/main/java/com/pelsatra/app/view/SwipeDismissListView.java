/*
 * Lets a row be dragged sideways while the list keeps its normal vertical scrolling and clicks. A
 * press records its start point and row. A move past the touch slop that is more horizontal than
 * vertical switches to swiping, cancels the list's own handling, and from then on moves the row
 * with the finger. Release snaps the row back and reports its position if the drag passed a third
 * of the width.
 */
package com.pelsatra.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 滑动删除列表：行被横向拖动超过列表宽度的三分之一后松手，回调 onDismiss(该行位置)
 */
public class SwipeDismissListView extends ListView {

	public interface OnDismissCallback {
		void onDismiss(int dismissPosition);
	}

	private final int mTouchSlop;
	private OnDismissCallback mCallback;
	private float mDownX, mDownY;
	private int mPosition;
	private View mRow;
	private boolean mSwiping;

	public SwipeDismissListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDismissCallback(OnDismissCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Away from any row pointToPosition gives -1, which makes the child index negative, so
			// getChildAt returns null and no swipe can start.
			mPosition = pointToPosition((int) mDownX, (int) mDownY);
			mRow = getChildAt(mPosition - getFirstVisiblePosition());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			// Intercepting takes the rest of the gesture away from the child views of the touched
			// row.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mSwiping && mRow != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
			// the list itself no longer scrolls or clicks in this gesture
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Down always goes to the list, and so does each later event until a swipe starts; once
		// swiping, startsSwipe keeps returning true.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || !startsSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - mDownX;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Translation moves only the drawn row and leaves its layout position alone, so the
			// list does not lay out again.
			mRow.setTranslationX(dx);
		} else {
			mRow.setTranslationX(0);
			mSwiping = false;
			// Only a lift can dismiss the row, while a cancel just snaps it back. Example: a list
			// 900 wide needs |dx| above 300.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f && mCallback != null) {
				mCallback.onDismiss(mPosition);
			}
		}
		return true;
	}
}
