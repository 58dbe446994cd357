/*
 * Shows an area list with an optional second column, writes the chosen code into a static filter
 * field, then reports the chosen name. setData switches to doctor mode: one column of
 * DoctorFirstItem rows, the right column hidden, and a tap sets DoctorsFragment.district.
 * setAreaData switches to hospital mode. There, an area without sub-items sets
 * HospitalFragment.near at once, while an area with sub-items fills the right column through
 * setDistanceDatas; a tap in that column sets near. Which mode is active depends only on whether
 * mDoctorAreas is null.
 */
package com.pelsatra.app.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsatra.app.entity.DoctorFirstItem;
import com.pelsatra.app.entity.Secondm;
import com.pelsatra.app.fragment.DoctorsFragment;
import com.pelsatra.app.fragment.HospitalFragment;

import java.util.List;

/**
 * 区域下拉选项。医院筛选：左列区域，右列所选区域的下一级（距离或街区），所选编码作为 near 条件；
 * 医生筛选（setData）：单列区域，所选编码作为 district 条件。选中后回调 getValue(名称)
 *
 * @param <T> not used by the view; callers may create it with {@code <>}
 */
public class DropViewMiddle<T> extends LinearLayout {

	public interface OnSelectListener {
		void getValue(String showText);
	}

	/** Row of the area whose sub-items show in the right column. */
	public static int pos;
	private final ArrayAdapter<String> mAreaAdapter, mItemAdapter;
	private final ListView mAreaList, mItemList;
	private List<Secondm> mAreas, mItems;
	private List<DoctorFirstItem> mDoctorAreas;
	private String mShowText = "附近";
	private OnSelectListener mListener;

	public DropViewMiddle(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// The activated row layout together with single choice mode keeps the chosen area
		// highlighted.
		mAreaAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1);
		mItemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		mAreaList = new ListView(context);
		mAreaList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAreaList.setAdapter(mAreaAdapter);
		mAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Doctor mode wins whenever mDoctorAreas is set, so mAreas is not read then.
				if (mDoctorAreas != null) {
					DoctorsFragment.district = mDoctorAreas.get(position).getDcode();
					select(mDoctorAreas.get(position).getDname());
					return;
				}
				pos = position;
				Secondm area = mAreas.get(position);
				// A null or empty sub-list means the area itself is the final choice.
				if (area.getThreem() == null || area.getThreem().isEmpty()) {
					HospitalFragment.near = area.getDcode();
					select(area.getDname());
				} else {
					setDistanceDatas(area.getThreem());
				}
			}
		});
		mItemList = new ListView(context);
		mItemList.setAdapter(mItemAdapter);
		mItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HospitalFragment.near = mItems.get(position).getDcode();
				select(mItems.get(position).getDname());
			}
		});
		addView(mAreaList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mItemList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Keeps the name for getShowText, which returns the initial text until the first choice.
	 */
	private void select(String showText) {
		mShowText = showText;
		if (mListener != null) {
			mListener.getValue(showText);
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	public String getShowText() {
		return mShowText;
	}

	/** Doctor areas in one column; type is not used. */
	public void setData(List<DoctorFirstItem> areas, int type) {
		mDoctorAreas = areas;
		mAreaAdapter.clear();
		for (DoctorFirstItem area : areas) {
			mAreaAdapter.add(area.getDname());
		}
		mItemList.setVisibility(GONE);
	}

	/** Hospital areas (names and entries) for the left column, the first one chosen. */
	public void setAreaData(List<String> names, List<Secondm> areas) {
		// Cleared so that area taps take the hospital branch.
		mDoctorAreas = null;
		mAreas = areas;
		mAreaAdapter.clear();
		mAreaAdapter.addAll(names);
		// Only marks row 0 as checked; the right column keeps whatever setDistanceDatas last put
		// in it.
		mAreaList.setItemChecked(0, true);
		mItemList.setVisibility(VISIBLE);
	}

	/** The sub-items of the chosen area for the right column. */
	public void setDistanceDatas(List<Secondm> items) {
		// mItems must stay in step with the adapter rows, since a right-column tap reads mItems at
		// the tapped position.
		mItems = items;
		mItemAdapter.clear();
		mItemAdapter.addAll(DropViewLeft.names(items));
	}
}
