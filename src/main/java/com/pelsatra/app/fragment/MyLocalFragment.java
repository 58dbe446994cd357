/*
 * Lets the user pick a city. On first open, when the city database is empty, initData fills it
 * from the cities string array, splitting each entry on commas into name, pinyin and code. On
 * every edit, showCities queries the DAO with the search text and refills the list. A tap stores
 * the chosen name in preferences and Constan, clears MainActivity's hospital cache, hides the
 * keyboard and pops this fragment.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.City;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.Constan;
import com.pelsatra.chatuidemo.db.CitiesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：城市表随应用提供，首次打开时存入城市数据库；可按名称或拼音搜索
 */
public class MyLocalFragment extends BaseFragment {
	@ViewInject(R.id.mylocal_search)
	private EditText mSearch;
	@ViewInject(R.id.mylocal_lv)
	private ListView mListView;
	private List<City> mCities = new ArrayList<City>();
	private ArrayAdapter<String> mAdapter;

	/**
	 * Only sets the title bar fields inherited from BaseFragment; the views do not exist yet.
	 */
	public MyLocalFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "选择城市";
		right1Visibility = View.INVISIBLE;
		right2Visibility = View.INVISIBLE;
		commitVisibility = View.INVISIBLE;
		bottomVisibility = View.GONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_mylocal;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		CitiesDao dao = new CitiesDao(getActivity());
		// Seeds only when the table is empty, so reopening does not insert duplicates.
		if (dao.getCityList().isEmpty()) {
			List<City> cities = new ArrayList<City>();
			for (String item : getResources().getStringArray(R.array.cities)) {
				String[] fields = item.split(",");
				// Each entry must have at least three comma-separated parts, in the form
				// name,pinyin,code; fewer parts throw ArrayIndexOutOfBoundsException. Every city
				// gets id 0 here.
				cities.add(new City(0, fields[0], fields[1], fields[2]));
			}
			dao.saveCityList(cities);
		}
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		// An empty search lists every city.
		showCities("");
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCities(s.toString().trim());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position lines up with mCities because showCities rebuilds mCities and the
				// adapter together, in the same order.
				String name = mCities.get(position).getCname();
				// 存不带"市"的名称，与MainActivity比较定位城市时的写法一致
				MySharef.getInstance(getActivity()).putDatas("mLocalSelected", name.split("市")[0]);
				// Keeps the full name, unlike the stored value: "广州市" is stored as "广州" but kept
				// here as "广州市".
				Constan.myLocation = name;
				((MainActivity) getActivity()).clearHospitalCache();
				getContext_2().hideKeyboard(mSearch);
				getFragmentManager().popBackStack();
			}
		});
	}

	private void showCities(String search) {
		// Replaces mCities with a new list on each query, so click positions always refer to the
		// latest results.
		mCities = new CitiesDao(getActivity()).getCityList(search);
		mAdapter.clear();
		for (City city : mCities) {
			mAdapter.add(city.getCname());
		}
	}
}
