/*
 * Reuses the single-column choice list of DropViewLeft with its own initial show text, and sends a
 * hospital entry's code to HospitalFragment.order instead of openTime.
 */
package com.pelsatra.app.view.drop;

import android.content.Context;

import com.pelsatra.app.entity.Secondm;
import com.pelsatra.app.fragment.HospitalFragment;

import java.util.List;

/**
 * 排序下拉选项：同 DropViewLeft，医院筛选时所选编码作为排序条件
 */
public class DropViewRight extends DropViewLeft {

	public DropViewRight(Context context) {
		super(context, "排序");
	}

	@Override
	protected void setFilter(String code) {
		HospitalFragment.order = code;
	}

	/**
	 * Plain texts, so the reported code is the row text.
	 */
	public void setNewDatas(List<String> items) {
		setDatas(items);
	}

	/** Hospital sort choices; type is not used. */
	public void setDatas(List<Secondm> menus, String type) {
		setDatas(menus, getContext(), type);
	}
}
