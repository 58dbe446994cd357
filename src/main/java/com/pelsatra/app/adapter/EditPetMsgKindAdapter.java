/*
 * Shows a list of strings, one text row per string. setDatas swaps the list and notifies the view,
 * and getView recycles each row through a Holder tag and sets the string at that position.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;

import java.util.List;

/**
 * A null or empty list gives zero rows, and getItem then returns null.
 */
public class EditPetMsgKindAdapter extends BaseAdapter {
	private List<String>        types;
	private Context             mContext;
	private LayoutInflater      mInflater;
	
	
	public EditPetMsgKindAdapter(Context mContext) {
		super();
		if (mContext != null) {
			this.mContext = mContext;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}
	}
	
	public void setDatas(List<String> types) {
		this.types = types;
		notifyDataSetChanged();
	}
	
	public List<String> getDatas() {
		return types;
	}
	
	@Override
	public int getCount() {
		return types != null && types.size() > 0 ? types.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return types != null && types.size() > 0 ? types.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return types != null && types.size() > 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.addpet_ksort, null);
			// The root of the addpet_ksort layout is itself the TextView, so the inflated view is
			// cast directly instead of being searched with findViewById.
			holder.mKSortTv = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The text is set again on every bind, so a recycled row never keeps the string of the row
		// it last showed.
		if (types != null && types.size() > 0) {
			holder.mKSortTv.setText(types.get(position));
			
		}
		return convertView;
	}
	
	class Holder {
		TextView mKSortTv;
	}
	
}
