/*
 * Adapts HealthyTimer records to rows showing date, type and content as stored, without
 * formatting. setDatas swaps in a new list and redraws, and rows are recycled through a Holder in
 * the view tag.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.HealthyTimer;

import java.util.List;

/**
 * 健康时光机列表适配器：日期、类型、内容
 */
public class TimerLVAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HealthyTimer> mDatas;

	public TimerLVAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * The list is kept by reference; passing null empties the view.
	 */
	public void setDatas(List<HealthyTimer> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero rows until setDatas supplies a list.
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
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_timer, parent, false);
			holder.mDate = (TextView) convertView.findViewById(R.id.item_timer_date);
			holder.mType = (TextView) convertView.findViewById(R.id.item_timer_type);
			holder.mContent = (TextView) convertView.findViewById(R.id.item_timer_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HealthyTimer mTimer = mDatas.get(position);
		// The date is shown as the stored string, unlike the millisecond parsing in
		// MsgCenterLVAdapter.
		holder.mDate.setText(mTimer.getDate());
		holder.mType.setText(mTimer.getType());
		holder.mContent.setText(mTimer.getContent());
		return convertView;
	}

	private class Holder {
		TextView mDate, mType, mContent;
	}
}
