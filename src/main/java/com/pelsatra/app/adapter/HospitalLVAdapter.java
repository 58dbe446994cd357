/*
 * Supplies hospital rows to a list view from an adapter-owned copy of a list of Hospitals. The
 * rows show an image, name, address, star rating, distance with its unit, a 24-hour badge and a
 * row of small icons. setDatas copies the caller's list, and addAll and addDatas append to the
 * adapter's list, each followed by notifyDataSetChanged. getView recycles rows through a Holder
 * tag and rebuilds the icon strip on every bind. Images come from an ImageLoader given to the
 * constructor, or from the shared singleton when none is given.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Hospitals;
import com.pelsatra.app.entity.Icons;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HospitalLVAdapter extends BaseAdapter {
	private List<Hospitals> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public HospitalLVAdapter(Context mContext) {
		this(mContext, null);
	}

	/**
	 * A null loader falls back to ImageLoader.getInstance(). The one-argument constructor always
	 * takes this path.
	 */
	public HospitalLVAdapter(Context mContext, ImageLoader loader) {
		super();
		if (mContext != null) {
			this.mContext = mContext;

			if (loader == null) {
				this.imageLoader = ImageLoader.getInstance();
			} else {
				this.imageLoader = loader;
			}

			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}
	}

	/**
	 * Clears the old list before swapping it. The adapter keeps a copy of the caller's list, so the
	 * list cleared is always its own and the caller's list stays as it was.
	 */
	public void setDatas(List<Hospitals> mDatas) {
		if (this.mDatas != null) {
			this.mDatas.clear();
		}
		this.mDatas = mDatas != null ? new ArrayList<Hospitals>(mDatas) : null;
		notifyDataSetChanged();
	}

	/**
	 * Behaves the same as addDatas: it appends to the adapter's own list, creating one first when
	 * setDatas was given null or never called.
	 */
	public void addAll(List<Hospitals> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<Hospitals>();
		}
		this.mDatas.addAll(mDatas);
		notifyDataSetChanged();
	}

	public List<Hospitals> getDatas() {
		return mDatas;
	}

	public void addDatas(List<Hospitals> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<Hospitals>();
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
			convertView = mInflater.inflate(R.layout.item_hospital_lv, null);
			holder.item_hospital_img = (ImageView) convertView
					.findViewById(R.id.item_hospital_img);
			holder.item_hospital_hospitalname = (TextView) convertView
					.findViewById(R.id.item_hospital_hospitalname);
			holder.item_hospital_address = (TextView) convertView
					.findViewById(R.id.item_hospital_address_info);
			holder.item_hospital_distance = (TextView) convertView
					.findViewById(R.id.item_hospital_distance);
			holder.item_hospital_rtbar = (RatingBar) convertView
					.findViewById(R.id.fragment_hospital_rtbar);
			holder.item_hospital_distance = (TextView) convertView
					.findViewById(R.id.item_hospital_distance);
			holder.item_hospital_icon_containers = (LinearLayout) convertView
					.findViewById(R.id.item_hospital_icon_containers);
			holder.item_hospital_disunit = (TextView) convertView
					.findViewById(R.id.item_hospital_disunit);
			holder.twofour = (ImageView) convertView
					.findViewById(R.id.twofour);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mDatas != null && mDatas.size() > 0) {
			Hospitals mHospital = mDatas.get(position);
			if (mHospital != null) {
				// The hospital image uses Constan.mLoadOtherOpts, while the icons below use the
				// loader's default options.
				imageLoader.displayImage(mHospital.getImg_name(),
						holder.item_hospital_img, Constan.mLoadOtherOpts);
				holder.item_hospital_hospitalname.setText(mHospital
						.getHospital_name());
				holder.item_hospital_address.setText(mHospital.getAdress());

				holder.item_hospital_rtbar.setRating((float) mHospital.getStars());
				// The unit is reset to "m" on every bind, because a recycled row may still show
				// "km".
				holder.item_hospital_disunit.setText("m");
				// Traced with whole-number distances, 2345 shows "2.3" with unit km (2345/1000 =
				// 2, 2345%1000/100 = 3), 1050 shows "1.0", and exactly 1000 stays "1000" with unit
				// m.
				if (mHospital.getNears() > 1000) {
					holder.item_hospital_distance.setText(mHospital.getNears()
							/ 1000
							+ "."
							+ mHospital.getNears() % 1000
							/ 100);
					holder.item_hospital_disunit.setText("km");
				} else {
					holder.item_hospital_distance.setText(mHospital.getNears()
							+ "");
				}
				
				// Only the exact string "1" shows the 24-hour badge; any other value hides it.
				if (mHospital.getIs24hours().equals("1")) {
					holder.twofour.setVisibility(View.VISIBLE);
					holder.twofour.setBackgroundResource(R.drawable.twofourh);
				}else{
					holder.twofour.setVisibility(View.GONE);
				}
				
				// Recycled rows still hold the icon views of their last hospital, so the strip is
				// emptied and hidden first. It is shown again only when this hospital has at least
				// one icon.
				holder.item_hospital_icon_containers.removeAllViews();
				holder.item_hospital_icon_containers.setVisibility(View.GONE);
				List<Icons> icons = mHospital.getIcons();
				if (icons != null && icons.size() > 0) {
					holder.item_hospital_icon_containers
							.setVisibility(View.VISIBLE);
					int iconCounts = icons.size();
					for (int i = 0; i < iconCounts; i++) {
						ImageView mView = new ImageView(mContext);
						// Each icon is a 20 dp square, converted to pixels for the current screen
						// density.
						int mViewSize = DensityUtil.dip2px(mContext, 20);
						LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mViewSize,
								mViewSize);
						// The left margin is given in raw pixels, not dp, so its visible size
						// changes with screen density.
						mParams.leftMargin = 5;
						mParams.gravity = Gravity.CENTER_VERTICAL;
						mView.setLayoutParams(mParams);
						imageLoader.displayImage(mHospital.getIcons().get(i)
								.getIcon(), mView);
						holder.item_hospital_icon_containers.addView(mView);
					}
				}
			}
		}
		return convertView;
	}

	private class Holder {
		ImageView item_hospital_img,twofour;
		TextView item_hospital_hospitalname, item_hospital_address,
				item_hospital_distance, item_hospital_disunit;
		RatingBar item_hospital_rtbar;
		LinearLayout item_hospital_icon_containers;
	}

}
