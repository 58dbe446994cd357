/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this project because
 * the library can't be had here. A support FragmentActivity whose content view stays the content;
 * its sliding menu is kept as the topmost child of the window's content frame, so the views of the
 * behind view, and the fragments added to them, are found like the content's own. The back key
 * closes a showing menu before the activity hears of it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	/**
	 * Nothing here requires this call; the library throws IllegalStateException in onPostCreate if
	 * onCreate did not make it.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
		attachMenu();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachMenu();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		attachMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		attachMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Setting the content view empties the content frame, so the menu goes back in over it. */
	private void attachMenu() {
		if (getSlidingMenu().getParent() == null)
			((ViewGroup) findViewById(android.R.id.content)).addView(getSlidingMenu());
	}
}
