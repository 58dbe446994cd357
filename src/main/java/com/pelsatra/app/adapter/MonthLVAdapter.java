/*
 * Lists twelve fixed rows for the months, labelling position p as p + 1 followed by 月, with no
 * backing data.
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
 * 月份列表适配器：1 到 12 月
 */
public class MonthLVAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public MonthLVAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 12;
	}

	@Override
	public Object getItem(int position) {
		// The item is the month number itself, so position 0 gives 1 and position 11 gives 12.
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_age_month, parent, false);
		}
		((TextView) convertView.findViewById(R.id.month_num)).setText((position + 1) + "月");
		return convertView;
	}
}
