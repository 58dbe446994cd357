/*
 * Binds DiscountBean items to discount_item rows of a list. Each row shows the discount text in
 * the item's own colour, the name and description, an expiry date built from a millisecond
 * timestamp, a left image from pic1 and an optional right image from pic2. Neither constructor
 * sets every helper, so getView creates the inflater and BitmapUtils on demand. Rows are reused
 * through the Holder in their tag, and each optional part is either set or cleared on every bind.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.DiscountBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressWarnings("unused")
public class DiscountFragment extends BaseAdapter {
	// 上下文对象
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DiscountBean> mDatas;
	/**
	 * Holds the bean of the row bound last; every getView call overwrites it.
	 */
	private DiscountBean bean;
	private BitmapUtils mBitmapUtils;

	/**
	 * Stores the list as given without a refresh; mInflater and mBitmapUtils stay null until
	 * getView creates them.
	 */
	public DiscountFragment(Context context, List<DiscountBean> datas) {

		mContext = context;
		mDatas = datas;
	}

	public DiscountFragment(Context mContext) {
		if (mContext != null) {
			this.mContext = mContext;
			// 获取布局管理
			if (null == mInflater) {
				mInflater = LayoutInflater.from(mContext);
			}
			if (mBitmapUtils == null) {
				mBitmapUtils = new BitmapUtils(mContext);
			}
		}
	}

	public void setDatas(List<DiscountBean> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	public List<DiscountBean> getDatas() {
		return mDatas;
	}

	/**
	 * The incoming list must not be null; its items are appended to the adapter's own list, which
	 * is created on first use, and the list is refreshed.
	 */
	public void addDatas(List<DiscountBean> mDatas) {
		if (this.mDatas == null) {
			this.mDatas = new ArrayList<DiscountBean>();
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.discount_item, null);
			holder.image_right = (ImageView) convertView
					.findViewById(R.id.img_right);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.background = (RelativeLayout) convertView
					.findViewById(R.id.background);
			holder.item_hospital_img = (ImageView) convertView
					.findViewById(R.id.item_hospital_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {
			bean = mDatas.get(position);
			if (bean != null) {
				// Needed after the two-argument constructor, which does not create it.
				if (mBitmapUtils == null) {
					mBitmapUtils = new BitmapUtils(mContext);
				}

				// With no pic2 the image is cleared, so a recycled row does not keep the image of
				// its previous item.
				if (bean.getPic2() != null && !bean.getPic2().equals("")) {
					mBitmapUtils.display(holder.image_right, bean.getPic2());
				} else {
					holder.image_right.setImageDrawable(null);
				}

				holder.name.setText(bean.getPrefName());

				// prefTime must be a decimal string of milliseconds since the epoch, or
				// NumberFormatException is thrown; the date is formatted in the default time zone
				// as yyyy.MM.dd after the prefix 有效期至.
				Date date = new Date(Long.parseLong(bean.getPrefTime()));
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(date);
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
				String validDate = format.format(gc.getTime());
				holder.time.setText("有效期至" + validDate);
				holder.remark.setText(bean.getPrefDesc());
				holder.type.setText(bean.getPrefDiscount());
				// getColor must be a string that Color.parseColor accepts, such as "#FF8800";
				// anything else throws IllegalArgumentException.
				holder.type.setTextColor(Color.parseColor(bean.getColor()));
				// Rows whose isTimed is not 1 get the shape background; other rows get none, so a
				// recycled row does not keep it.
				if (bean.getIsTimed() != 1) {
					holder.background
							.setBackgroundResource(R.drawable.listview_shape_item);
				} else {
					holder.background.setBackgroundResource(0);
				}

				// pic1 is loaded on every bind, without the empty check used for pic2.
				mBitmapUtils.display(holder.item_hospital_img, bean.getPic1());

			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	private class Holder {
		ImageView item_hospital_img;
		ImageView image_right;
		TextView type;
		TextView name;
		TextView time;
		TextView remark;
		RelativeLayout background;
	}

}
