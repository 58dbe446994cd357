/*
 * Shows PetSpecies entries as single text rows holding each species name, and reuses rows through
 * a ViewHolder kept in the row's tag. setDatas replaces the list and refreshes. getView reads
 * mDatas without its own check, so it depends on getCount returning zero for a null or empty list.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.PetSpecies;

import java.util.List;

public class PetSpeciesAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<PetSpecies> mDatas;

	/**
	 * The inflater is built here from the given context; getView only recreates it if it is still
	 * null.
	 */
	public PetSpeciesAdapter(Context c) {
		mContext = c;
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
	}

	public void setDatas(List<PetSpecies> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<PetSpecies> getDatas() {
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
			// Passing the parent with false gives the row the parent's layout parameters while
			// leaving attachment to the list.
			convertView = mInflater.inflate(R.layout.cloud_healthy_itme, parent, false);
			holder.mPetSpecies = (TextView) convertView.findViewById(R.id.pet_species);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		PetSpecies mPetSpec = mDatas.get(position);
		// A null entry leaves the recycled row showing the name of the species it held before.
		if (mPetSpec != null) {
			holder.mPetSpecies.setText(mPetSpec.getName());
		}
		return convertView;
	}
}
