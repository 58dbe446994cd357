/*
 * Adapts hospital Comment records to rows with the commenter's phone as name, a star rating and
 * the review text. setDatas replaces the list and redraws, and rows are recycled through a Holder
 * in the view tag.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.Comment;

import java.util.List;

/**
 * 医院用户评价列表适配器：用户、星级、评价内容
 */
public class UserAccessAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Comment> mDatas;

	public UserAccessAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Null is allowed and shows no rows.
	 */
	public void setDatas(List<Comment> datas) {
		mDatas = datas;
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_user_assess, parent, false);
			holder.mName = (TextView) convertView.findViewById(R.id.item_userassess_name);
			holder.mStar = (RatingBar) convertView.findViewById(R.id.item_userassess_star);
			holder.mDesc = (TextView) convertView.findViewById(R.id.item_userassess_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Float.parseFloat below throws on a null, empty or non-numeric all_star, so every comment
		// needs a number there.
		Comment mComment = mDatas.get(position);
		// The name column shows getPhone as given.
		holder.mName.setText(mComment.getPhone());
		// A hospital review's all_star is the star rating as text, e.g. "4.5".
		holder.mStar.setRating(Float.parseFloat(mComment.getAll_star()));
		holder.mDesc.setText(mComment.getContents());
		return convertView;
	}

	private class Holder {
		TextView mName, mDesc;
		RatingBar mStar;
	}
}
