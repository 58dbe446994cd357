/*
 * Builds one CheckBox per tag string, with no check mark and a background that changes when
 * checked, and flows the tags left to right into lines that wrap at the content width. Measure and
 * layout both use placeTags: measure takes only the total height, and layout runs it again to
 * place each child, so both passes wrap the same way. Checking a tag reports its position, and
 * tags are clickable only if a listener was set before setTags.
 */
package com.pelsatra.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

/**
 * 标签云：每个标签是一个 CheckBox，按行从左到右排开、放不下就换行；
 * 设置了 OnTagClickListener 时标签可点选，点选后回调 onTagClick(标签位置)
 */
public class TagCloudView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(int position);
	}

	private final int mSpace;
	private OnTagClickListener mListener;

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp in pixels, used as the gap between tags and between lines and as the unit for
		// padding and corners.
		mSpace = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mListener = listener;
	}

	public void setTags(List<String> tags) {
		// Replaces any earlier tags.
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			CheckBox tag = new CheckBox(getContext());
			// A null button drawable hides the check mark, so the background alone shows the
			// state.
			tag.setButtonDrawable(null);
			tag.setBackground(tagBackground());
			// Gives 16dp of horizontal padding and 4dp of vertical padding from the 8dp unit.
			tag.setPadding(mSpace * 2, mSpace / 2, mSpace * 2, mSpace / 2);
			tag.setTextColor(Color.GRAY);
			tag.setText(tags.get(i));
			final int position = i;
			tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Fires on both check and uncheck, with the tag's index in the list.
					mListener.onTagClick(position);
				}
			});
			// Clickability is fixed when the tag is created, so the listener must be set before
			// calling setTags.
			tag.setClickable(mListener != null);
			addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** Blue when checked, else white with a gray border. */
	private StateListDrawable tagBackground() {
		GradientDrawable checked = new GradientDrawable();
		checked.setCornerRadius(mSpace * 2);
		checked.setColor(0xff3fa9f5);
		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(mSpace * 2);
		normal.setColor(Color.WHITE);
		normal.setStroke(1, Color.LTGRAY);
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable uses the first matching state, so the checked state must come before
		// the empty set that matches everything.
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[0], normal);
		return background;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content width excludes horizontal padding; each tag is measured no wider than this,
		// with unbounded height.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// Takes the full width from the spec, and the height is the wrapped tag height plus
		// padding.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(placeTags(width, false) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeTags(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Wraps the measured tags into lines of the width, laying them out if asked; returns the height. */
	private int placeTags(int width, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tag = getChildAt(i);
			// The x > 0 check puts a tag wider than the line on a line of its own instead of
			// wrapping without end. Example: width 300 and tags 120 wide with an 8 gap place the
			// first at 0 and the second at 128; the third would end at 376, so it wraps to the
			// next line.
			if (x > 0 && x + tag.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + mSpace;
				lineHeight = 0;
			}
			if (layout) {
				tag.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + tag.getMeasuredWidth(),
						getPaddingTop() + y + tag.getMeasuredHeight());
			}
			x += tag.getMeasuredWidth() + mSpace;
			lineHeight = Math.max(lineHeight, tag.getMeasuredHeight());
		}
		// Total height of the lines is the last line's top plus its tallest tag, which is 0 when
		// there are no tags.
		return y + lineHeight;
	}
}
