/*
 * Binds a list of Doctors to item_doctors_lv rows in a ListView: photo loaded through the shared
 * ImageLoader, name, hospital, skills and a whole-number score. Rows are reused through the
 * ViewHoler stored in each row's tag. setDatas replaces the list and addDatas appends to it, and
 * both refresh the list; addAll appends without refreshing.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Doctors;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectDoctorsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Doctors> mDatas;
	private ImageLoader mLoader;
	/**
	 * Visibility applied to every row's certification label; it starts as GONE.
	 */
	private int mLocVisiable = View.GONE;

	public CollectDoctorsAdapter(Context mContext) {
		if (mContext != null) {
			this.mContext = mContext;
			if (null == mInflater) {
				mInflater = LayoutInflater.from(mContext);
			}
			if (mLoader == null) {
				mLoader = ImageLoader.getInstance();
			}
		}
	}

	public void setDatas(List<Doctors> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	public void addAll(List<Doctors> list) {
		if (mDatas == null) {
			mDatas = new ArrayList<Doctors>();
		}
		// Unlike addDatas, no refresh follows, so the caller must call notifyDataSetChanged before
		// the list shows the new items.
		mDatas.addAll(list);
	}

	public List<Doctors> getDatas() {
		return mDatas;
	}

	public void addDatas(List<Doctors> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<Doctors>();
		}
		this.mDatas.addAll(mDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// position must lie within the list; when there is no data, null is returned.
		return mDatas != null && mDatas.size() > 0 ? mDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return mDatas != null && mDatas.size() > 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler mHoler;
		if (convertView == null) {
			mHoler = new ViewHoler();
			if (null == mInflater) {
				mInflater = LayoutInflater.from(mContext);
			}
			// Passing parent with false applies its layout params without attaching the row, which
			// the ListView does itself.
			convertView = mInflater.inflate(R.layout.item_doctors_lv, parent,
					false);
			mHoler.mDoctorHead = (CircleImageView) convertView
					.findViewById(R.id.item_doctor_img);
			mHoler.mDoctorName = (TextView) convertView
					.findViewById(R.id.item_doctor_name);
			mHoler.mDoctorHospital = (TextView) convertView
					.findViewById(R.id.item_doctor_hospital);
			mHoler.mDoctorSkill = (TextView) convertView
					.findViewById(R.id.item_doctor_skill);
			mHoler.mDoctorScore = (TextView) convertView
					.findViewById(R.id.item_doctor_score);
			mHoler.mDoctorAuthor = (TextView) convertView
					.findViewById(R.id.item_doctor_authen);
			convertView.setTag(mHoler);
		} else {
			mHoler = (ViewHoler) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {
			Doctors mDoctors = mDatas.get(position);
			if (mDoctors != null) {
				if (mLoader == null) {
					mLoader = ImageLoader.getInstance();
				}
				String headImage = mDoctors.getDoctorImg();
				// getDoctorImg() must not be null here. A value without "http" is taken as a file
				// name and prefixed with the image path ("pelsatra.baseUrl" names another server).
				if(!headImage.contains("http")){
					headImage = System.getProperty("pelsatra.baseUrl", "http://203.0.113.10/") + "optionLog/small/" + mDoctors.getDoctorImg();
				}
				// Constan.mLoadOptions holds the display options shared by these image loads.
				mLoader.displayImage(headImage, mHoler.mDoctorHead, Constan.mLoadOptions);
				mHoler.mDoctorName.setText(mDoctors.getDoctorName());
				mHoler.mDoctorAuthor.setVisibility(mLocVisiable);
				mHoler.mDoctorHospital.setText(mDoctors.getHospitalName());
				mHoler.mDoctorSkill.setText(mDoctors.getDoctorGoods());
				try {
					// The score is floored to a whole number, so "92.7" becomes 92. A null or
					// non-numeric value throws, and the row shows 85 instead.
					mHoler.mDoctorScore.setText(String.valueOf((int) Math.floor(Double.parseDouble(mDoctors.getSatisfaction()))));
				} catch (Exception e) {
					mHoler.mDoctorScore.setText(String.valueOf(85));
				}
				
				mHoler.mDoctorScore.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Cuts at the first dot without parsing: "4.5" gives "4", "90" stays "90", and null or empty
	 * gives "85".
	 */
	public String getSplit(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "85";
		} else {
			if (str.contains(".")) {
				str = str.split("\\.")[0];
			} 
		}
		return str;
	}
	
	/**
	 * Caches a row's child views so getView looks them up only when the row is first inflated.
	 */
	class ViewHoler {
		CircleImageView mDoctorHead;// 头像
		TextView mDoctorName;// 名字
		TextView mDoctorAuthor;// 认证
		TextView mDoctorSkill;// 擅长
		TextView mDoctorScore;// 好评
		TextView mDoctorHospital;// 所在医院
	}

}
