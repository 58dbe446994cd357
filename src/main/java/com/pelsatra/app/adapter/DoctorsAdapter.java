/*
 * Supplies doctor rows to a list view from a list of DoctorMsg. The list is replaced with setDatas
 * or extended with addAll and addDatas, each of which notifies the view. getView recycles rows
 * through a Holder tag and loads the head image with the shared ImageLoader. The mLocVisiable
 * flag, set by setLocVisiable, decides whether the authentication label is shown and whether the
 * score and distance block is filled in at all.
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
import com.pelsatra.app.entity.DoctorMsg;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DoctorsAdapter extends BaseAdapter {
	private List<DoctorMsg> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	/**
	 * Visibility given to the authentication label on every bind; the value VISIBLE also switches
	 * on the score, location and distance views. It starts as GONE.
	 */
	private int mLocVisiable = View.GONE;
	
	
	public DoctorsAdapter(Context mContext) {
		super();
		if (mContext != null) {
			this.mContext = mContext;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			mLoader = ImageLoader.getInstance();
		}
	}
	
	
	/**
	 * This constructor sets neither the inflater nor the image loader. getView creates both on
	 * first use, which is why it checks them for null.
	 */
	public DoctorsAdapter(Context mContext, List<DoctorMsg> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
	}


	public void setDatas(List<DoctorMsg> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}
	
	/**
	 * Behaves the same as addDatas: it creates a list when none exists, appends, and notifies.
	 */
	public void addAll(List<DoctorMsg> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<DoctorMsg>();
		}
		this.mDatas.addAll(mDatas);
		notifyDataSetChanged();
	}
	
	
	public List<DoctorMsg> getDatas() {
		return mDatas;
	}

	public void addDatas(List<DoctorMsg> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<DoctorMsg>();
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
		return mDatas != null && mDatas.size() > 0 ? mDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return mDatas != null && mDatas.size() > 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.item_doctors_lv, parent, false);
			holder.mDoctorHead = (CircleImageView) convertView.findViewById(R.id.item_doctor_img);
			holder.mDoctorName = (TextView) convertView.findViewById(R.id.item_doctor_name);
			holder.mDoctorHospital = (TextView) convertView.findViewById(R.id.item_doctor_hospital);
			holder.mDoctorSkill = (TextView) convertView.findViewById(R.id.item_doctor_skill);
			holder.mDoctorScore = (TextView) convertView.findViewById(R.id.item_doctor_score);
			holder.mDoctorDistance = (TextView) convertView.findViewById(R.id.item_doctor_distance);
			holder.mDoctorLoc = (ImageView) convertView.findViewById(R.id.item_doctor_locimg);
			holder.mDoctorAuthor = (TextView)convertView.findViewById(R.id.item_doctor_authen);


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {

			DoctorMsg mDoctorMsg = mDatas.get(position);
			if (mDoctorMsg != null) {
				
				if (mLoader == null) {
					mLoader = ImageLoader.getInstance();
				}
				// The image is loaded with the shared display options from Constan.
				mLoader.displayImage(mDoctorMsg.getImg_name(), holder.mDoctorHead, Constan.mLoadOptions);
				holder.mDoctorName.setText(mDoctorMsg.getDoctor_name());
				holder.mDoctorAuthor.setVisibility(mLocVisiable);
				holder.mDoctorHospital.setText(mDoctorMsg.getHospital_name());
				holder.mDoctorSkill.setText(mDoctorMsg.getGoodname());
				holder.mDoctorScore.setText(String.valueOf(mDoctorMsg.getAll_star()));
				// Only when the flag is VISIBLE are the score, icon and distance views touched.
				// Otherwise they keep the visibility from the layout or from an earlier bind of
				// the same recycled row.
				if (mLocVisiable == View.VISIBLE) {
					holder.mDoctorScore.setVisibility(View.VISIBLE);
					holder.mDoctorLoc.setVisibility(View.VISIBLE);
					// A negative distance means it is unknown. The score, location icon and distance
					// text are hidden.
					if (mDoctorMsg.getDistance() >= 0) {
						holder.mDoctorDistance.setVisibility(View.VISIBLE);
						holder.mDoctorLoc.setVisibility(View.VISIBLE);
						// The cast drops any fraction. For example, 2345 shows as "2.3km"
						// (2345/1000 = 2, 2345%1000/100 = 3), 1050 as "1.0km", and exactly 1000 as
						// "1000m", because the test is > rather than >=.
						int mDocDis = (int)mDoctorMsg.getDistance();
						if (mDocDis > 1000) {
							holder.mDoctorDistance.setText(mDocDis / 1000 + "."+ mDocDis % 1000 / 100+"km");
						}else{
							holder.mDoctorDistance.setText(mDocDis+"m");
						}
					}else{
						holder.mDoctorScore.setVisibility(View.GONE);
						holder.mDoctorLoc.setVisibility(View.GONE);
						holder.mDoctorDistance.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * 是否显示评分及距离
	 * 
	 * @param visiable
	 */
	public void setLocVisiable(int visiable){
		// This does not call notifyDataSetChanged, so rows already on screen change only when they
		// are next bound.
		this.mLocVisiable = visiable;
	}
	
	private class Holder {
		CircleImageView mDoctorHead;
		TextView        mDoctorName,
						mDoctorAuthor,
						mDoctorHospital,
						mDoctorSkill,
						mDoctorScore,
						mDoctorDistance;
		ImageView		mDoctorLoc;
	}


}
