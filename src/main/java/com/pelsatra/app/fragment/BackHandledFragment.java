package com.pelsatra.app.fragment;

import android.app.Fragment;

/**
 * 自己处理返回键的Fragment，由BackHandledInterface.setSelectedFragment交给MainActivity
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return true表示返回键已处理，MainActivity不再退出
	 */
	public abstract boolean onBackPressed();
}
