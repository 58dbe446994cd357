/*
 * Offers one column of choices in a plain list and reports the tapped row through
 * OnSelectListener. With a plain string list the reported code is the row text. With Secondm
 * entries the code is the entry's code, and setFilter also writes it into a static field of
 * HospitalFragment. DropViewRight reuses all of this and changes only where setFilter writes.
 */
package com.pelsatra.app.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsatra.app.entity.Secondm;
import com.pelsatra.app.fragment.HospitalFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列下拉选项。医院筛选（setDatas(List<Secondm>, ...)）时所选项的编码作为营业时间条件交给医院列表；
 * 选中后回调 getValue(编码或名称, 名称)
 */
public class DropViewLeft extends LinearLayout {

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}

	private final ArrayAdapter<String> mAdapter;
	private List<Secondm> mMenus;
	private String mShowText;
	private OnSelectListener mListener;

	public DropViewLeft(Context context) {
		this(context, "营业时间");
	}

	protected DropViewLeft(Context context, String showText) {
		super(context);
		mShowText = showText;
		setBackgroundColor(Color.WHITE);
		mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mMenus lines up row for row with the adapter, so position picks both the shown
				// name and its code.
				mShowText = mAdapter.getItem(position);
				String code = mShowText;
				if (mMenus != null) {
					code = mMenus.get(position).getDcode();
					setFilter(code);
				}
				if (mListener != null) {
					mListener.getValue(code, mShowText);
				}
			}
		});
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Also used by DropViewMiddle; takes each entry's name in list order.
	 */
	static List<String> names(List<Secondm> menus) {
		List<String> names = new ArrayList<>();
		for (Secondm menu : menus) {
			names.add(menu.getDname());
		}
		return names;
	}

	/** Hands the code picked among hospital filters to the hospital list. */
	protected void setFilter(String code) {
		HospitalFragment.openTime = code;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	public String getShowText() {
		return mShowText;
	}

	public void setDatas(List<String> items) {
		// Cleared so that a plain string list reports row texts as codes, not codes from an older
		// entry list.
		mMenus = null;
		mAdapter.clear();
		mAdapter.addAll(items);
	}

	/** Hospital filters; type is not used. */
	public void setDatas(List<Secondm> menus, Context context, String type) {
		// Must run before mMenus is set, because setDatas(List<String>) clears mMenus.
		setDatas(names(menus));
		mMenus = menus;
	}
}
