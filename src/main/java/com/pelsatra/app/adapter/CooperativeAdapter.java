/*
 * Adapts a list of Cooperations to rows showing icon, name and description. setDatas replaces the
 * list and redraws, and getView reuses rows through a Holder kept in the view tag.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Cooperations;
import com.pelsatra.app.util.Constan;

import java.util.List;

/**
 * 合作下载列表适配器：图标、名称、简介
 */
public class CooperativeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Cooperations> mDatas;

	public CooperativeAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Keeps the given list itself, so later edits to it show after the next notify.
	 */
	public void setDatas(List<Cooperations> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setDatas the list is null and the adapter reports zero rows.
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
		Holder holder;
		// A new row is inflated and its three views looked up once; recycled rows get their Holder
		// back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_cooperative, parent, false);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_cooperative_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.item_cooperative_name);
			holder.mDesc = (TextView) convertView.findViewById(R.id.item_cooperative_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Cooperations mCooperation = mDatas.get(position);
		// The icon URL is loaded through ImageLoader with the shared Constan.mLoadOptions.
		ImageLoader.getInstance().displayImage(mCooperation.getIcon(), holder.mIcon, Constan.mLoadOptions);
		holder.mName.setText(mCooperation.getName());
		holder.mDesc.setText(mCooperation.getDesc());
		return convertView;
	}

	private class Holder {
		ImageView mIcon;
		TextView mName, mDesc;
	}
}
