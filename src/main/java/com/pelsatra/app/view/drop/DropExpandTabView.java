/*
 * Shows a row of equal-width text tabs and, under that row, one shared PopupWindow holding the
 * view that belongs to the tapped tab. setValue builds the tabs and keeps the views list, so index
 * i of that list belongs to tab i. Taps go through toggle. Every close runs the dismiss listener,
 * which restores the tab colour and clears mOpen; a close can come from toggle, onPressBack or a
 * touch outside the popup.
 */
package com.pelsatra.app.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 筛选栏：一排标签，点击标签在栏下展开对应的下拉视图，再次点击或 onPressBack 收起
 */
public class DropExpandTabView extends LinearLayout {

	private final ArrayList<TextView> mTabs = new ArrayList<>();
	private final PopupWindow mPopup;
	private ArrayList<View> mViews;
	/**
	 * Index of the tab whose view is showing, or -1 when none is; the dismiss listener sets it
	 * back to -1.
	 */
	private int mOpen = -1;

	public DropExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPopup = new PopupWindow(context);
		mPopup.setWidth(LayoutParams.MATCH_PARENT);
		mPopup.setHeight(LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// A touch outside the popup closes it, and that close also runs the dismiss listener
		// below.
		mPopup.setOutsideTouchable(true);
		// dismissed at once, so its view can be shown again right away
		mPopup.setExitTransition(null);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mTabs.get(mOpen).setTextColor(Color.DKGRAY);
				mOpen = -1;
			}
		});
	}

	/** One tab per title; tab i opens views[i]. */
	public void setValue(ArrayList<String> titles, ArrayList<View> views) {
		removeAllViews();
		mTabs.clear();
		mViews = views;
		// 12 dp converted to pixels for the tab's top and bottom padding.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, pad, 0, pad);
			tab.setTextColor(Color.DKGRAY);
			tab.setText(titles.get(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mTabs.add(tab);
		}
	}

	/** Opens the tab's view, or closes it when it is the open one. */
	private void toggle(int position) {
		// Decided before dismiss, because dismiss runs the listener that sets mOpen to -1. With
		// tab 1 open, tapping tab 1 gives false and only closes it. Tapping tab 2 gives true: tab
		// 1 is closed and turns grey again, then views[2] is shown.
		boolean open = mOpen != position;
		mPopup.dismiss();
		if (open) {
			mOpen = position;
			mTabs.get(position).setTextColor(Color.BLUE);
			mPopup.setContentView(mViews.get(position));
			mPopup.showAsDropDown(this);
		}
	}

	public void setTitle(String title, int position) {
		mTabs.get(position).setText(title);
	}

	public String getTitle(int position) {
		return mTabs.get(position).getText().toString();
	}

	/** Closes an open drop-down view; false when none was open. */
	public boolean onPressBack() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
			return true;
		}
		return false;
	}
}
