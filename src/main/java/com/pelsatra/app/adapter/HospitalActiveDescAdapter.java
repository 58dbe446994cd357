/*
 * Lists the users of a hospital activity, one row each with a head image and a partly hidden
 * mobile number. setDatas swaps the list of HospitalActiveDList and notifies the view. getView
 * recycles rows through a Holder tag, loads the image with the shared ImageLoader, and builds the
 * user text from the number.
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
import com.pelsatra.app.entity.HospitalActiveDList;

import java.util.List;

public class HospitalActiveDescAdapter extends BaseAdapter {
	private List<HospitalActiveDList> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;

	/**
	 * With a null context, neither the inflater nor the loader is created here, and getView
	 * creates them later from mContext.
	 */
	public HospitalActiveDescAdapter(Context context) {
		super();
		if (context != null) {
			this.mContext = context;

			if (mInflater == null) {
				mInflater = LayoutInflater.from(context);
			}

			if (mLoader == null) {
				mLoader = ImageLoader.getInstance();
			}

		}
	}

	public void setDatas(List<HospitalActiveDList> mDatas) {
		this.mDatas = mDatas;

		notifyDataSetChanged();
	}

	public List<HospitalActiveDList> getDatas() {
		return mDatas;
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

			convertView = mInflater.inflate(
					R.layout.item_fragment_hospitals_active_desc, null);

			holder.mCouponPic = (ImageView) convertView
					.findViewById(R.id.item_active_desc_pic);
			holder.mCouponUser = (TextView) convertView
					.findViewById(R.id.item_active_desc_info);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mDatas != null && mDatas.size() > 0) {

			HospitalActiveDList mActiveInfo = mDatas.get(position);

			if (mActiveInfo != null) {

				if (mLoader == null) {
					mLoader = ImageLoader.getInstance();
				}

				// The image is loaded with the ImageLoader's default options, as no options
				// argument is given.
				mLoader.displayImage(mActiveInfo.getHeadImg(),
						holder.mCouponPic);
				// Characters at indices 3 to 6 are replaced by "xxxx". An 11-character number
				// keeps its first 3 and last 4 characters, so its length stays 11. getMobileNum
				// must have at least 3 characters, or replace throws.
				StringBuilder sb = new StringBuilder(
						mActiveInfo.getMobileNum()).replace(3, 7, "xxxx");
				// The masked number is shown after a fixed Chinese prefix.
				holder.mCouponUser.setText("用户" + sb.toString());

			}
		}

		return convertView;
	}

	class Holder {
		private ImageView mCouponPic;
		private TextView mCouponUser;
	}

}
