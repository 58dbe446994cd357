/*
 * Binds saved CopyOfHospital entries to item_hospital_lv rows in a ListView. Each row gets an
 * image loaded by xUtils BitmapUtils from the hospital's URL, the name, the address and a star
 * rating, and its distance view is hidden. The Holder in each row's tag lets reused rows skip
 * findViewById. setDatas replaces the list and addDatas appends to it, each followed by a refresh.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.CopyOfHospital;

import java.util.ArrayList;
import java.util.List;

public class CollectedHospitalLVAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CopyOfHospital> mDatas;
	/**
	 * Loads the row images from their URLs; it is created once the adapter has a context.
	 */
	private BitmapUtils mBitmapUtils;

	public CollectedHospitalLVAdapter(Context mContext) {
		if (mContext != null) {
			this.mContext = mContext;
			if (null == mInflater) {
				mInflater = LayoutInflater.from(mContext);
			}
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils(mContext);
			}
		}
	}

	public void setDatas(List<CopyOfHospital> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	public List<CopyOfHospital> getDatas() {
		return mDatas;
	}

	public void addDatas(List<CopyOfHospital> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<CopyOfHospital>();
		}
		// The incoming list must not be null; its items are appended to the adapter's own list,
		// which is created on first use.
		this.mDatas.addAll(mDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null && mDatas.size() > 0 ? mDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return mDatas != null && mDatas.size() > 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.item_hospital_lv, null);
			holder.item_hospital_img = (ImageView) convertView
					.findViewById(R.id.item_hospital_img);
			holder.item_hospital_hospitalname = (TextView) convertView
					.findViewById(R.id.item_hospital_hospitalname);
			holder.item_hospital_address = (TextView) convertView
					.findViewById(R.id.item_hospital_address_info);
			holder.item_hospital_rtbar = (RatingBar) convertView
					.findViewById(R.id.fragment_hospital_rtbar);
			holder.item_hospital_distance_v = convertView
					.findViewById(R.id.item_hospital_distance_v);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {
			CopyOfHospital mHospital = mDatas.get(position);
			if (mHospital != null) {
				if (mBitmapUtils == null) {
					mBitmapUtils = new BitmapUtils(mContext);
				}
				// The image comes from the URL stored on the hospital and is loaded asynchronously
				// into the row's view.
				mBitmapUtils.display(holder.item_hospital_img,
						mHospital.getHospitalImageURL());
				holder.item_hospital_hospitalname.setText(mHospital
						.getHospitalName());
				holder.item_hospital_address.setText(mHospital
						.getHospitalAddress());
				// A null star string shows zero stars and "4.5" shows four and a half; a
				// non-numeric value throws NumberFormatException out of getView.
				float rating = 0.0f;
				if (mHospital.getHospitalStar() != null) {
					rating = Float.parseFloat(mHospital.getHospitalStar());
				}
				holder.item_hospital_rtbar.setRating(rating);
				// Hidden on every bind, so reused rows stay hidden too.
				holder.item_hospital_distance_v.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, found once when the row is inflated.
	 */
	private class Holder {
		ImageView item_hospital_img;
		TextView item_hospital_hospitalname;
		TextView item_hospital_address;
		RatingBar item_hospital_rtbar;
		View item_hospital_distance_v;
	}

}
