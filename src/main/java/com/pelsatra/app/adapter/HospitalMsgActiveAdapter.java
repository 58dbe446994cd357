/*
 * Shows a list of Icons as image-only rows. setDatas swaps the list and notifies the view. getView
 * recycles rows through a Holder tag and loads each icon URL with the shared ImageLoader. Rows
 * whose icon string is null or empty keep their image hidden.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Icons;

import java.util.List;

public class HospitalMsgActiveAdapter extends BaseAdapter {
	private List<Icons> icons;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	
	
	/**
	 * With a null context, neither the inflater nor the loader is set here, and getView creates
	 * them later from mContext.
	 */
	public HospitalMsgActiveAdapter(Context mContext) {
		super();
		if (mContext != null) {
			this.mContext = mContext;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			if (mLoader == null) {
				mLoader = ImageLoader.getInstance();
			}
		}
	}
	
	public void setDatas(List<Icons> icons) {
		this.icons = icons;
		notifyDataSetChanged();
	}
	
	public List<Icons> getDatas() {
		return icons;
	}
	
	@Override
	public int getCount() {
		return icons != null && icons.size() > 0 ? icons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return icons != null && icons.size() > 0 ? icons.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return icons != null && icons.size() > 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.item_fragment_hospitalmsg_active, null);
			holder.mActivePic = (ImageView) convertView.findViewById(R.id.item_hospitalmsg_activeimg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (icons != null && icons.size() > 0) {
			Icons icon = icons.get(position);
			if (icon != null) {

				if (mLoader == null) {
					mLoader = ImageLoader.getInstance();
				}
				
				// The image is hidden first, so a recycled row that showed a picture does not keep
				// it visible when the new icon has no URL.
				holder.mActivePic.setVisibility(View.GONE);
				
				// TextUtils.isEmpty treats null and "" alike, so both leave the row blank but
				// still take up a list position.
				if (!TextUtils.isEmpty(icon.getIcon())) {
					holder.mActivePic.setVisibility(View.VISIBLE);
					mLoader.displayImage(icon.getIcon(), holder.mActivePic);
				}
			}
		}
		return convertView;
	}
	
	class Holder {
		private ImageView mActivePic;
	}
	
}
