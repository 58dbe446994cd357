/*
 * Binds a list of Service entries to rows that each show a text label and a picture, reusing
 * inflated rows through a holder stored in the row's tag. setDatas replaces the backing list and
 * refreshes the list. getView hides both views for each row and shows them again only when the
 * entry has non-empty service text, loading the picture through the shared ImageLoader instance.
 * The inflater and loader are created in the constructor when a context is given, and again in
 * getView if they are still null.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Service;

import java.util.List;

public class HospitalMsgServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Service> mDatas;
	private LayoutInflater mInflater;

	private ImageLoader mLoader;

	/**
	 * With a null context nothing is set up here, and getView tries again to create the inflater
	 * and the loader when it first runs.
	 */
	public HospitalMsgServiceAdapter(Context c) {
		if (c != null) {
			mContext = c;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			if (mLoader == null) {
				mLoader = ImageLoader.getInstance();
			}
		}
	}

	public void setDatas(List<Service> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<Service> getDatas() {
		return mDatas;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so the list does not ask getView or
		// getItem for any position.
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
					R.layout.item_fragment_hospitalmsg_sever, null);
			holder.mServerPic = (ImageView) convertView
					.findViewById(R.id.item_hospitalmsg_serverimg);
			holder.mServerInfo = (TextView) convertView
					.findViewById(R.id.item_hospitalmsg_servertv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {
			Service mService = mDatas.get(position);
			if (mService != null) {
				if (mLoader == null) {
					mLoader = ImageLoader.getInstance();
				}
				// Both views are hidden first so that a recycled row whose entry has empty service
				// text shows neither the old label nor the old picture.
				holder.mServerPic.setVisibility(View.GONE);
				holder.mServerInfo.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mService.getService())) {
					holder.mServerPic.setVisibility(View.VISIBLE);
					holder.mServerInfo.setVisibility(View.VISIBLE);
					holder.mServerInfo.setText(mService.getService());
					// The image is only loaded when a URL exists; with an empty URL a pending load is
					// cancelled and the image cleared, so a recycled row shows no earlier picture.
					if (!TextUtils.isEmpty(mService.getServicepic())) {
						mLoader.displayImage(mService.getServicepic(),
								holder.mServerPic);
					} else {
						mLoader.cancelDisplayTask(holder.mServerPic);
						holder.mServerPic.setImageDrawable(null);
					}
				}

			}
		}
		return convertView;
	}

	class Holder {
		private ImageView mServerPic;
		private TextView mServerInfo;

	}
}
