/*
 * Stand-in for the SlidingMenu library, written for this project because the library can't be had
 * here; it has only the members the app calls. The menu is a layer over the activity's content:
 * when shown it holds the behind view at the behind width on the menu's side, with the shadow
 * beside it, and a tap on the content left uncovered closes it. It opens and closes through
 * showMenu, showContent and toggle only; there is no dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnClosedListener {
		void onClosed();
	}

	private int mMode;
	private int mBehindWidth;
	private int mShadowWidth;
	private View mMenu;
	private final View mShadow;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mShadow = new View(context);
		addView(mShadow);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	/** Puts the menu's view in; it takes its own taps, so they do not close the menu. */
	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		mMenu.setClickable(true);
		addView(mMenu);
	}

	public void setMode(int mode) {
		// Any mode other than RIGHT puts the menu on the left here; the library throws
		// IllegalStateException for modes beyond LEFT, RIGHT and LEFT_RIGHT.
		mMode = mode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	/** Without dragging there is nothing for the touch mode to choose. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** The secondary shadow belongs to a second menu, which the app does not have. */
	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (isMenuShowing())
			return;
		int side = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		mMenu.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, side));
		LayoutParams shadow = new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT, side);
		shadow.setMargins(side == Gravity.LEFT ? mBehindWidth : 0, 0, side == Gravity.RIGHT ? mBehindWidth : 0, 0);
		mShadow.setLayoutParams(shadow);
		setVisibility(VISIBLE);
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, mMode == RIGHT ? 1 : -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		slide.setDuration(250);
		mMenu.startAnimation(slide);
	}

	/** Closes the menu; the closed listener hears of it on the main looper, once this call is over. */
	public void showContent() {
		if (!isMenuShowing())
			return;
		// Closing is instant here; the library slides the menu out first.
		setVisibility(GONE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mOnClosedListener != null)
					mOnClosedListener.onClosed();
			}
		});
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
