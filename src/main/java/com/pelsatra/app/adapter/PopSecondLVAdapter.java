/*
 * Shows a String array in a popup's second list, one text row per element, using the same row
 * layout as PopLVAdapter but with no selection colour.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;

/**
 * 弹出筛选框第二级列表适配器
 */
public class PopSecondLVAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mItems;

	public PopSecondLVAdapter(Context context, String[] items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows; the array is kept as passed, so edits to it appear on
		// redraw.
		return mItems != null ? mItems.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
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
		((TextView) convertView.findViewById(R.id.item_pop_tv)).setText(mItems[position]);
		return convertView;
	}
}
