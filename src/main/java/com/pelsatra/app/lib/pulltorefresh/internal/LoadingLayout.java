package com.pelsatra.app.lib.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatra.app.lib.pulltorefresh.ILoadingLayout;

/**
 * Header or footer row of a pulled list: the label of the current state and the last-updated
 * text. While hidden its content is gone, so the row keeps its place in the list at no height.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final TextView mLabel, mTime;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

	public LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mPullLabel = pull;
		mReleaseLabel = release;
		mRefreshingLabel = refreshing;
		mLabel = new TextView(context);
		mTime = new TextView(context);
		mTime.setTextSize(12);
		addView(mLabel);
		addView(mTime);
		// Every row starts hidden.
		hide();
	}

	/** Shows the pull label, or the release label once pulled far enough. */
	public void pull(boolean release) {
		show(release ? mReleaseLabel : mPullLabel);
	}

	public void refreshing() {
		show(mRefreshingLabel);
	}

	public void hide() {
		show(null);
	}

	/** True while the label shows on screen. */
	public boolean isContentShown() {
		// Also false while the row or a parent is not visible or not attached.
		return mLabel.isShown();
	}

	/** Shows the label, or hides the content for null (touching no view that is already so). */
	private void show(CharSequence label) {
		int visibility = label == null ? GONE : VISIBLE;
		// 12 dp top and bottom while shown (24 px at density 2). Zero while hidden, so the row
		// takes no height.
		int pad = label == null ? 0 : (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		if (label != null) {
			mLabel.setText(label);
		}
		mLabel.setVisibility(visibility);
		// The time line shows only when it has text.
		mTime.setVisibility(mTime.length() > 0 ? visibility : GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
		// Follows the label, so text set on a hidden row stays hidden until the row shows.
		mTime.setVisibility(mLabel.getVisibility());
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mTime.setTypeface(tf);
	}
}
