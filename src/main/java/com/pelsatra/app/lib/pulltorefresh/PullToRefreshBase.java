/*
 * Turns vertical drags on the inner view into refreshes. onInterceptTouchEvent watches each
 * gesture from ACTION_DOWN. On the first move past the touch slop, in a direction the mode allows
 * and with the subclass reporting ready, it takes the gesture. onTouchEvent then drives the header
 * or footer LoadingLayout and decides what happens on release. mRefreshing is set by refresh and
 * cleared only by onRefreshComplete, and it blocks new pulls in between.
 */
package com.pelsatra.app.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelsatra.app.lib.pulltorefresh.internal.LoadingLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a refreshable view. Pulling it down at its start (PULL_FROM_START) or up at its end
 * (PULL_FROM_END) past a threshold and letting go shows the loading row and calls onRefresh;
 * setRefreshing does the same without a pull, in any mode. onRefreshComplete hides the row.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Only PULL_FROM_START and PULL_FROM_END let a drag start a pull; in DISABLED and
	 * MANUAL_REFRESH_ONLY, setRefreshing still works and uses the footer.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final LoadingLayout mHeaderLayout, mFooterLayout;
	private final T mRefreshableView;
	private final int mTouchSlop, mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing, mPulling, mFromStart;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Pull distance needed to refresh is 60 dp, e.g. 120 px at density 2.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** Makes the inner view; called from the constructor, with the loading rows already made. */
	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Scrolls the shown loading row into sight. */
	protected abstract void scrollToLoading(boolean fromStart);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isHeaderShown() {
		return mHeaderLayout.isContentShown();
	}

	/** Refreshes at the start in PULL_FROM_START mode, else at the end. */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			refresh(mMode == Mode.PULL_FROM_START, doScroll);
		}
	}

	private void refresh(boolean fromStart, boolean doScroll) {
		// It is set before the listener runs, so a nested setRefreshing is ignored and pulls stay
		// blocked until onRefreshComplete.
		mRefreshing = true;
		(fromStart ? mHeaderLayout : mFooterLayout).refreshing();
		if (doScroll) {
			scrollToLoading(fromStart);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** One ILoadingLayout whose calls reach the header, the footer or both. */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> layouts = new ArrayList<>();
		if (includeStart) {
			layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			layouts.add(mFooterLayout);
		}
		// Each call on the proxy is replayed on the chosen rows in order, header first, and
		// returns null, which void methods expect; with neither row chosen, calls do nothing.
		return (ILoadingLayout) Proxy.newProxyInstance(ILoadingLayout.class.getClassLoader(),
				new Class<?>[] { ILoadingLayout.class }, (proxy, method, args) -> {
					for (LoadingLayout layout : layouts) {
						method.invoke(layout, args);
					}
					return null;
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && !mPulling) {
			float dy = event.getY() - mDownY;
			// It is recorded on every move until the pull starts; once mPulling is set it stays
			// fixed, so onTouchEvent uses the direction that began the pull.
			mFromStart = dy > 0;
			// Example: with a slop of 16 px, a finger 20 px below the down point in
			// PULL_FROM_START with the view at its top starts a pull from the start.
			mPulling = dy > mTouchSlop && mMode == Mode.PULL_FROM_START && isReadyForPullStart()
					|| -dy > mTouchSlop && mMode == Mode.PULL_FROM_END && isReadyForPullEnd();
		}
		// Returning true takes the rest of the gesture away from the inner view.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPulling) {
			return false;
		}
		LoadingLayout layout = mFromStart ? mHeaderLayout : mFooterLayout;
		// The distance is measured from the down point, not from where the pull began.
		boolean far = Math.abs(event.getY() - mDownY) > mThreshold;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.pull(far);
			scrollToLoading(mFromStart);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// Only a real lift past the threshold refreshes; a cancel or a short pull just hides
			// the row.
			if (far && event.getAction() == MotionEvent.ACTION_UP) {
				refresh(mFromStart, true);
			} else {
				layout.hide();
			}
			break;
		}
		return true;
	}
}
