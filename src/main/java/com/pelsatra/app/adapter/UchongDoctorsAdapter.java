/*
 * Adapts Doctors records to items with avatar, name and hospital for a horizontal list. setDatas
 * replaces the list and redraws, getDatas returns it, and views are recycled through a Holder in
 * the view tag.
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
import com.pelsatra.app.entity.Doctors;
import com.pelsatra.app.util.Constan;

import java.util.List;

/**
 * 首页医生横向列表适配器：头像、姓名、医院
 */
public class UchongDoctorsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Doctors> mDatas;

	public UchongDoctorsAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Null is allowed and shows no items.
	 */
	public void setDatas(List<Doctors> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, null before setDatas, so a position in the view maps to the same
	 * entry here.
	 */
	public List<Doctors> getDatas() {
		return mDatas;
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
			convertView = mInflater.inflate(R.layout.item_uchong_doctor, parent, false);
			holder.mHead = (ImageView) convertView.findViewById(R.id.item_uchong_doctor_img);
			holder.mName = (TextView) convertView.findViewById(R.id.item_uchong_doctor_name);
			holder.mHospital = (TextView) convertView.findViewById(R.id.item_uchong_doctor_hospital);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Doctors mDoctor = mDatas.get(position);
		// The avatar URL is loaded through ImageLoader with the shared Constan.mLoadOptions.
		ImageLoader.getInstance().displayImage(mDoctor.getDoctorImg(), holder.mHead, Constan.mLoadOptions);
		holder.mName.setText(mDoctor.getDoctorName());
		holder.mHospital.setText(mDoctor.getHospitalName());
		return convertView;
	}

	private class Holder {
		ImageView mHead;
		TextView mName, mHospital;
	}
}
