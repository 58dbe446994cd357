/*
 * Adapts a list of Service entries to grid cells with a drawable icon and a name, looking up both
 * views on each bind.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.Service;

import java.util.List;

/**
 * 预约服务宫格适配器：服务图标与名称
 */
public class ResGridAdapter extends BaseAdapter {
	private List<Service> mDatas;
	private LayoutInflater mInflater;

	/**
	 * The list is fixed at construction and there is no setter, so changes mean editing this list
	 * and notifying.
	 */
	public ResGridAdapter(List<Service> datas, Context context) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_res_grid, parent, false);
		}
		// getPic is used as a drawable resource id and getServicedesc as the label.
		Service mService = mDatas.get(position);
		((ImageView) convertView.findViewById(R.id.item_resgrid_img)).setImageResource(mService.getPic());
		((TextView) convertView.findViewById(R.id.item_resgrid_name)).setText(mService.getServicedesc());
		return convertView;
	}
}
