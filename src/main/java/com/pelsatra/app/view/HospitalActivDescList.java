/*
 * Measures with a very large AT_MOST height so the list grows to show all its rows, leaving the
 * scrolling to an enclosing ScrollView.
 */
package com.pelsatra.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的列表：高度撑开到显示全部行，由外层页面滚动
 */
public class HospitalActivDescList extends ListView {

	public HospitalActivDescList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size clear of the two high bits a MeasureSpec uses for its
		// mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
