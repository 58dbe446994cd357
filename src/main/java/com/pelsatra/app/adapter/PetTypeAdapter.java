/*
 * Adapts a letter-sorted list of PetType breeds to rows, showing each letter header only on the
 * first row of its group. getIndex maps each letter to that first row for a side index, and
 * setSplitVisiable switches the separator under every row. Both expect the list to be grouped by
 * letter, or a letter would head more than one group.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.PetType;

import java.util.HashMap;
import java.util.List;

/**
 * 宠物品种列表适配器：品种按首字母排列，每个字母的第一行上方显示该字母
 */
public class PetTypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PetType> mDatas;
	/**
	 * A View visibility constant, VISIBLE until setSplitVisiable changes it.
	 */
	private int mSplitVisiable = View.VISIBLE;

	public PetTypeAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	public void setDatas(List<PetType> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<PetType> getDatas() {
		return mDatas;
	}

	/**
	 * 每行下方分隔线的可见性
	 */
	public void setSplitVisiable(int visiable) {
		mSplitVisiable = visiable;
		notifyDataSetChanged();
	}

	/**
	 * 每个首字母及其第一行的位置，供右侧字母索引跳转
	 */
	public HashMap<String, Integer> getIndex() {
		// First occurrence wins: for letters A, A, B the map is A to 0 and B to 2; a null list
		// gives an empty map since getCount is zero.
		HashMap<String, Integer> index = new HashMap<String, Integer>();
		for (int i = 0; i < getCount(); i++) {
			if (!index.containsKey(mDatas.get(i).getLetter())) {
				index.put(mDatas.get(i).getLetter(), i);
			}
		}
		return index;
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
			convertView = mInflater.inflate(R.layout.item_pet_type, parent, false);
			holder.mLetter = (TextView) convertView.findViewById(R.id.item_pettype_letter);
			holder.mName = (TextView) convertView.findViewById(R.id.item_pettype_name);
			holder.mSplit = convertView.findViewById(R.id.item_pettype_split);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PetType mType = mDatas.get(position);
		String letter = mType.getLetter();
		// The letter shows only above the first breed that starts with it.
		if (position == 0 || !letter.equals(mDatas.get(position - 1).getLetter())) {
			holder.mLetter.setVisibility(View.VISIBLE);
			holder.mLetter.setText(letter);
		} else {
			// GONE removes the header's space within a group; the header is set both ways on each
			// bind because rows are recycled.
			holder.mLetter.setVisibility(View.GONE);
		}
		holder.mName.setText(mType.getVarieties());
		// Applied on every bind so recycled rows pick up the latest setting.
		holder.mSplit.setVisibility(mSplitVisiable);
		return convertView;
	}

	private class Holder {
		TextView mLetter, mName;
		View mSplit;
	}
}
