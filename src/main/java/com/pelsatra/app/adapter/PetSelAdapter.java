/*
 * Shows GetPetName entries as single text rows holding each entry's variety, and reuses rows
 * through a ViewHolder kept in the row's tag. setDatas replaces the list and refreshes. getView
 * reads mDatas directly, so it depends on getCount returning zero for a null or empty list.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.GetPetName;

import java.util.List;

public class PetSelAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<GetPetName> mDatas;

	public PetSelAdapter(Context c) {
		mContext = c;
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
	}

	public void setDatas(List<GetPetName> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<GetPetName> getDatas() {
		return mDatas;
	}

	class ViewHolder {
		TextView mPetSpecies;
	}

	@Override
	public int getCount() {
		return (mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (mDatas != null && mDatas.size() > 0 ? mDatas.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return (mDatas != null && mDatas.size() > 0 ? position : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			// Inflating with the parent and false takes the row's layout parameters from the
			// parent without attaching the row, which the list does itself.
			convertView = mInflater.inflate(R.layout.petsel_itme, parent, false);
			holder.mPetSpecies = (TextView) convertView.findViewById(R.id.pet_name);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		GetPetName mPetSpec = mDatas.get(position);
		// A null entry leaves the recycled row showing the variety of whatever entry it held
		// before.
		if (mPetSpec != null) {
			holder.mPetSpecies.setText(mPetSpec.getVarieties());
		}
		return convertView;
	}
}
