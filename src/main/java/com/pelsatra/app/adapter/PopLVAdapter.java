/*
 * Shows each item's toString in a popup's first list and colours the row at mSelectedPosition
 * blue, the rest dark grey.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;

import java.util.List;

/**
 * 弹出筛选框第一级列表适配器，选中的一行以蓝色显示
 */
public class PopLVAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List mItems;
	/**
	 * -1 matches no position, so every row starts grey.
	 */
	private int mSelectedPosition = -1;

	public PopLVAdapter(Context context, List items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	/**
	 * Does not notify; the new colour shows only when rows are next drawn, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pop, parent, false);
		}
		TextView mText = (TextView) convertView.findViewById(R.id.item_pop_tv);
		mText.setText(mItems.get(position).toString());
		// The colour is set on every bind so a recycled row loses an old highlight.
		mText.setTextColor(Color.parseColor(position == mSelectedPosition ? "#72C5F2" : "#333333"));
		return convertView;
	}
}
