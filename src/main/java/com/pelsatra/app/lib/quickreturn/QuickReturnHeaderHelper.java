/*
 * Builds a list screen whose header slides out of view as the list scrolls one way and back in as
 * it scrolls the other. createView inflates the content and header layouts and finds the
 * pull-to-refresh list inside the content. It stacks the content and the real header in a frame
 * container, and adds a blank header of the same height to the list so its first rows start below
 * the overlay. Scroll deltas from a ListViewScrollObserver move the header's top margin, kept in
 * headerTop, and when scrolling stops a partly shown header is animated fully in or out.
 */
package com.pelsatra.app.lib.quickreturn;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelsatra.app.R;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;

/**
 * 处理快速回滚的布局
 */
public class QuickReturnHeaderHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final String TAG = QuickReturnHeaderHelper.class.getSimpleName();
    private LayoutInflater inflater;
    private ViewGroup mContentContainer;
    private Context context;
    private int contentResId;
    private int headerResId;

    public QuickReturnHeaderHelper(Context context, int contentResId, int headerResId) {
        this.context = context;
        this.contentResId = contentResId;
        this.headerResId = headerResId;
    }

    //内容，ListView、GridView等
    private View content;
    //随动内容，显示在content列表上的View
    private View realHeader;
    //列表中占位的虚拟header
    private View dummyHeader;

    /**
     * Header height in pixels: first the measured value from createView, then the laid-out height
     * of the dummy header once onGlobalLayout sees it above zero.
     */
    private int headerHeight;
    private FrameLayout.LayoutParams realHeaderLayoutParams;

    //headerTop为0表示header完全显示
    private ViewGroup root;
    private ListView listView;
    private int lastTop;
    /**
     * Kept between -headerHeight (fully hidden) and 0 by the clamping in onNewScroll, and the
     * animation writes values within the same range.
     */
    private int headerTop;

    //等待获取header的准确高度
    private boolean waitingForExactHeaderHeight = true;
    //header是否与列表位置同步
    private boolean snapped = true;
    //是否正在向上滚动
    private boolean scrollingUp;
    private Animation animation;

    /**
     * Time in milliseconds for a move of one full header height; shorter moves scale down
     * proportionally in animateHeader.
     */
    private static final long ANIMATION_DURATION = 400;

    private OnSnappedChangeListener onSnappedChangeListener;

    /**
     * 初始化视图
     */
    public View createView() {
        inflater = LayoutInflater.from(context);
        content = inflater.inflate(contentResId, null);
        realHeader = inflater.inflate(headerResId, null);
        //header默认是置顶的
        realHeaderLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        realHeaderLayoutParams.gravity = Gravity.TOP;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY);
        // The resulting height is only a first estimate used to size the dummy header;
        // onGlobalLayout later replaces it with the laid-out height.
        realHeader.measure(widthSpec, heightSpec);
        headerHeight = realHeader.getMeasuredHeight();

        PullToRefreshListView mRefreshListView = (PullToRefreshListView) content.findViewById(R.id.list);
        if (mRefreshListView != null) {
            listView = mRefreshListView.getRefreshableView();
            if (listView != null) {
                createListView();
            }
        }

        // root is assigned only in createListView, so this returns null when the content has no
        // R.id.list pull-to-refresh view or that view has no refreshable list.
        return root;
    }

    /**
     * 设置悬停事件监听
     */
    public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
        this.onSnappedChangeListener = onSnapListener;
    }

    /**
     * 实现回弹悬停功能
     */
    private void createListView() {
        root = (FrameLayout) inflater.inflate(R.layout.qrh__listview_container, null);
        root.addView(content);

        //监听layout的变化，当控件的位置、大小发生变化时收到该消息
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        ListViewScrollObserver observer = new ListViewScrollObserver(listView);
        observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
            @Override
            public void onScrollIdle() {
                QuickReturnHeaderHelper.this.onScrollIdle();
            }

            @Override
            public void onScrollUpDownChanged(int delta, int scrollY, boolean firstScroll) {
                QuickReturnHeaderHelper.this.onNewScroll(delta);
                // Reports snapped when the header's top equals the observer's scrollY; snap
                // notifies the listener only when this value changes.
                snap(headerTop == scrollY);
            }
        });

        // The header is added after the content so the FrameLayout draws it on top of the list.
        root.addView(realHeader, realHeaderLayoutParams);

        //向listView添加与header等高的占位header
        dummyHeader = new View(context);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        dummyHeader.setLayoutParams(params);
        // This blank row reserves space at the top of the list so the overlaid header does not
        // cover the first real rows.
        listView.addHeaderView(dummyHeader);
    }

    /**
     * 滚动停止时根据滚动方向显示或隐藏header
     */
    private void onScrollIdle() {
        // Only a header caught part-way is animated: it must not be snapped and headerTop must be
        // above -headerHeight, so a fully hidden or snapped header is left as it is.
        if (snapped || headerTop > 0 || headerTop <= -headerHeight) {
            return;
        }

        // The last scroll direction decides: movement that pushed the header up finishes hiding
        // it, otherwise it is shown fully.
        if (scrollingUp) {
            hideHeader();
        } else {
            showHeader();
        }
    }

    /**
     * 显示View
     */
    private void showHeader() {
        animateHeader(headerTop, 0);
    }

    /**
     * 隐藏View
     */
    private void hideHeader() {
        animateHeader(headerTop, -headerHeight);
    }

    /**
     * 动画滚动显示或隐藏top值
     *
     * @param from 动画开始位置
     * @param to   动画结束位置
     */
    private void animateHeader(final float from, final float to) {
        // Stops any earlier animation so it no longer writes headerTop while the new one runs.
        cancelAnimation();

        final float delta = to - from;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame interpolates the top margin between from and to and reapplies the
                // layout params, so headerTop follows the animation.
                headerTop = (int) (from + delta * interpolatedTime);
                realHeaderLayoutParams.topMargin = headerTop;
                realHeader.setLayoutParams(realHeaderLayoutParams);
            }
        };
        // 按移动距离占header高度的比例计算动画时长
        long duration = (long) ((delta / headerHeight) * ANIMATION_DURATION);
        // Example: headerHeight 100 and headerTop -40 hidden to -100 gives delta -60 and duration
        // -240, so abs yields 240 ms.
        animation.setDuration(Math.abs(duration));
        realHeader.startAnimation(animation);
    }

    /**
     * 取消动画
     */
    private void cancelAnimation() {
        if (animation != null) {
            realHeader.clearAnimation();
            animation = null;
        }
    }

    /**
     * 向上或向下滚动
     */
    private void onNewScroll(int delta) {
        // A new scroll cancels a settle animation so the finger movement takes over from the
        // current headerTop.
        cancelAnimation();

        // Positive delta moves the header down, clamped so headerTop does not pass 0; negative
        // delta moves it up, clamped at -headerHeight; zero returns unchanged. Example with height
        // 100 and headerTop -30: delta 50 becomes 30 giving 0, and delta -90 becomes -70 giving
        // -100.
        if (delta > 0) {
            if (headerTop + delta > 0) {
                delta = -headerTop;
            }
        } else {
            if (delta >= 0) {
                return;
            }
            if (headerTop + delta < -headerHeight) {
                delta = -(headerHeight + headerTop);
            }
        }

        scrollingUp = delta < 0;
        headerTop += delta;

        // Skips setLayoutParams when the margin is unchanged, for example when clamping reduced
        // delta to zero at either end.
        if (realHeaderLayoutParams.topMargin != headerTop) {
            realHeaderLayoutParams.topMargin = headerTop;
            realHeader.setLayoutParams(realHeaderLayoutParams);
        }
    }

    private void snap(boolean newValue) {
        // The listener fires only on a change of state, not on every scroll event.
        if (snapped != newValue) {
            snapped = newValue;
            if (onSnappedChangeListener != null) {
                onSnappedChangeListener.onSnappedChange(snapped);
            }
        }
    }

    /**
     * 监听layout的变化，当控件的位置、大小发生变化时收到该消息
     */
    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass but acts only once, the first time the dummy header has a
        // positive height.
        if (waitingForExactHeaderHeight && dummyHeader.getHeight() > 0) {
            headerHeight = dummyHeader.getHeight();
            waitingForExactHeaderHeight = false;

            ViewGroup.LayoutParams params = dummyHeader.getLayoutParams();
            params.height = headerHeight;
            dummyHeader.setLayoutParams(params);
        }
    }

    /**
     * Receives the new snapped state each time it changes.
     */
    public interface OnSnappedChangeListener {
        void onSnappedChange(boolean snapped);
    }

}
