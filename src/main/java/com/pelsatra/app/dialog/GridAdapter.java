/*
 * Feeds the time-slot grid from a list of Frame objects. Each call inflates a new fram view, shows
 * the slot's time, grays out slots whose iscan is false, and shows the overlay only for the
 * selected slot. The list is shared with its owner, who changes the flags and then calls
 * notifyDataSetChanged.
 */
package com.pelsatra.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.Frame;

import java.util.List;

/**
 * 时间段GridView的适配器
 */

public class GridAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference; it must be non-null, because getCount reads its size
	 * directly.
	 */
	List<Frame> ilist;
	Context mcontext;

	public GridAdapter(List<Frame> ilist, Context mcontext) {
		this.ilist = ilist;
		this.mcontext = mcontext;

	}

	@Override
	public int getCount() {

		return ilist.size();
	}

	@Override
	public Object getItem(int position) {

		return ilist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so each slot gets a freshly inflated view.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.fram, null);

		TextView timeText = (TextView) view.findViewById(R.id.f_button);
		RelativeLayout overlay = (RelativeLayout) view
				.findViewById(R.id.im_button);
		timeText.setText(ilist.get(position).time);
		if (!ilist.get(position).iscan) {
			// Unavailable slots get a gray background.
			overlay.setVisibility(View.INVISIBLE);
			view.setBackgroundResource(R.color.gray);
		} else {
			overlay.setEnabled(true);
		}
		// This check always runs after the iscan branch, so the overlay's final visibility depends
		// only on isseleted.
		if (ilist.get(position).isseleted) {
			overlay.setVisibility(View.VISIBLE);
		} else {
			overlay.setVisibility(View.INVISIBLE);
		}
		

		return view;
	}

}
