/*
 * Supplies a fixed list of 30 rows showing the numbers 0 to 29. The row whose position equals the
 * value given to setPositon gets the blue rectangle background and larger, darker text. Every
 * other row gets a white background and smaller, lighter text.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;

/**
 * 设置宠物年龄提示框适配器
 */
public class NianLVAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private TextView nian_num;
	private TextView nian_nian;
	/**
	 * Starts at -1, so no row is highlighted until setPositon is called; setPositon does not
	 * notify, so the caller must refresh the list.
	 */
	private int notePosition =-1;

	public NianLVAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 30;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not used, so the two text-view
		// fields only point at the last row built.
		View itemView=inflater.inflate(R.layout.item_age_nian, null);
		nian_num = (TextView) itemView.findViewById(R.id.nian_num);
		nian_nian = (TextView) itemView.findViewById(R.id.nian_nian);
		
		nian_num.setText(position+"");
		if (notePosition==position) {
			itemView.setBackgroundResource(R.drawable.rectangle_blue_shape);
			nian_num.setTextSize(22);
			nian_num.setTextColor(Color.parseColor("#9A9691"));
		}else {
			itemView.setBackgroundColor(Color.parseColor("#ffffff"));
			nian_num.setTextSize(18);
			nian_num.setTextColor(Color.parseColor("#D0CCC7"));
		}
		return itemView;
	}
	
	public void setPositon(int position){
		notePosition=position;
	}
}
