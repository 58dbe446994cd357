/*
 * Adapts message-center entries to rows with title, content, formatted time and an unread dot. The
 * list is handed in by setDatas and can be read back with getDatas or shortened with remove, each
 * change redrawing the rows, which are recycled through a Holder in the view tag.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.MsgCenterBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息中心列表适配器：标题、内容、时间，未读消息带圆点
 */
public class MsgCenterLVAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MsgCenterBean> mDatas;
	/**
	 * Month-day hour:minute in the device's default time zone, without a year; one formatter
	 * serves every row.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm");

	public MsgCenterLVAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	public void setDatas(List<MsgCenterBean> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<MsgCenterBean> getDatas() {
		return mDatas;
	}

	/**
	 * Removes from the list itself, so a list obtained from getDatas shrinks too; setDatas must
	 * have supplied a list first.
	 */
	public void remove(int position) {
		mDatas.remove(position);
		notifyDataSetChanged();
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_msgcenter, parent, false);
			holder.mTitle = (TextView) convertView.findViewById(R.id.item_msgcenter_title);
			holder.mContent = (TextView) convertView.findViewById(R.id.item_msgcenter_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.item_msgcenter_time);
			holder.mUnread = convertView.findViewById(R.id.item_msgcenter_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Long.parseLong below throws on a null, empty or non-numeric createTime.
		MsgCenterBean mBean = mDatas.get(position);
		holder.mTitle.setText(mBean.getTitle());
		holder.mContent.setText(mBean.getContent());
		// createTime holds milliseconds as text.
		holder.mTime.setText(mFormat.format(new Date(Long.parseLong(mBean.getCreateTime()))));
		// isread "1" shows the dot; any other value hides it with INVISIBLE, which keeps its space
		// in the row.
		holder.mUnread.setVisibility("1".equals(mBean.getIsread()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class Holder {
		TextView mTitle, mContent, mTime;
		View mUnread;
	}
}
