/*
 * Two-pane picker: a left list of pet species loaded from queryBabysByType, a right list of the
 * types in the selected species, and a letter side bar that jumps within the type list. The
 * species response is parsed into PetSpecies objects, each carrying its types in getLastlist.
 * updateType copies one species' types into the type adapter and takes its letter index. Tapping a
 * type writes the result into Constan.petType and Constan.from and pops the back stack, the same
 * hand-off PetShowFragment uses.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.PetSpeciesAdapter;
import com.pelsatra.app.adapter.PetTypeAdapter;
import com.pelsatra.app.entity.PetSpecies;
import com.pelsatra.app.entity.PetType;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SideBar;
import com.pelsatra.app.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择宠物种类
 * 
 */
public class PetTypeSelectFragement extends BaseFragment implements AbsListView.OnScrollListener {

	// ---------------------------------------------
	/** 宠物品种 */
	@ViewInject(R.id.addpet_selectpet_species)
	private ListView mSearSpecies;
	private PetSpeciesAdapter mSpeciesAdapter;

	/** 类别 */
	@ViewInject(R.id.addpet_selectpet_type)
	private ListView mSearType;
	private PetTypeAdapter mTypeAdapter;
	/**
	 * Name of the currently selected species; a type pick stores it as babyType rather than any
	 * field of the type.
	 */
	private String type;

	// ---------------------------------------------
	/** 搜索 */
	@ViewInject(R.id.addpet_selectpet_search)
	private ListView mSearchList;

	/**
	 * Taken from the type adapter in updateType and null when the selected species has no types,
	 * so letter touches then do nothing.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	// 右侧索引条栏
	@ViewInject(R.id.sidrbar)
	private SideBar mSearchBar;
	// 列表数据
	List<PetSpecies> mDatas;
	/**
	 * Set when the list flings or is touch-scrolled, and cleared when a side-bar letter is
	 * touched.
	 */
	private boolean isScroll = false;

	/**
	 * Title-bar setup read by BaseFragment; the active link shows the search icon.
	 */
	public PetTypeSelectFragement() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "宠物类别";
		right2TVVisibility = View.GONE;
		right1Visibility = View.GONE;
		right2Visibility = View.VISIBLE;
		commitVisibility = View.GONE;
		bottomVisibility = View.GONE;
		msgCenterVisibility = View.GONE;
		mActiveLinkVisiable = View.VISIBLE;
		mActiveLinkCollect = R.drawable.search_icon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.cloud_healthy;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Injection must come before initView, which registers listeners on the injected
		// mSearchBar.
		ViewUtils.inject(this, view);

		initView();
		initData();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
		mSearchBar.setOnScrollListener(this);
		mSearchBar.setOnTouchingLetterChangedListener(new SpeciesListViewListener());
	}

	@Override
	public void initData() {
		super.initData();
		// When the last pick came from PetShowFragment, this screen also removes itself from the
		// back stack on rebuild.
		if ("PetShowFragment".equals(Constan.from)) {
			getActivity().getFragmentManager().popBackStack();
		}
		mSpeciesAdapter = new PetSpeciesAdapter(getActivity());
		mSearSpecies.setAdapter(mSpeciesAdapter);
		mSearSpecies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateType(position);
			}
		});

		mTypeAdapter = new PetTypeAdapter(getActivity());
		mTypeAdapter.setSplitVisiable(View.GONE);
		mSearType.setAdapter(mTypeAdapter);
		mSearType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTypeAdapter != null) {
					List<PetType> types = mTypeAdapter.getDatas();
					if (types != null && types.size() > 0) {
						// babyType gets the species name kept in the type field, set when the
						// species was selected.
						PetType petType = types.get(position);
						if (petType != null) {
							if (Constan.petType == null) {
								Constan.petType = new HashMap<String, String>();
							}
							Constan.petType.put("varieties", petType.getVarieties());
							Constan.petType.put("babyVarieties", petType.getId() + "");
							Constan.petType.put("babyType", type);

							Constan.from = "PetTypeSelectFragement";
							getActivity().getFragmentManager().popBackStack();
						}
					}

				}
			}
		});

		// Reuses the species adapter's data when it holds any, otherwise asks the server for the
		// species list.
		if (mSpeciesAdapter != null) {
			List<PetSpecies> mDatas = mSpeciesAdapter.getDatas();
			if (mDatas != null && mDatas.size() > 0) {
				mSpeciesAdapter.notifyDataSetChanged();
			} else {
				reqSpeciesNet();
			}

		} else {
			reqSpeciesNet();
		}
	}

	/**
	 * position indexes the species adapter's list; this is called on a species tap, and with 0
	 * after loading so the first species' types show at once.
	 */
	public void updateType(int position) {
		if (mSpeciesAdapter != null) {
			List<PetSpecies> mSpecies = mSpeciesAdapter.getDatas();
			if (mSpecies != null && mSpecies.size() > 0) {
				PetSpecies mPetSpecies = mSpecies.get(position);
				type = mPetSpecies.getName();
				if (mPetSpecies != null && mTypeAdapter != null) {
					List<PetType> types = mPetSpecies.getLastlist();
					// A species with an empty child list empties the type list and letter index,
					// so no type of the previous species stays to be tapped.
					if (types != null && types.size() > 0) {
						mTypeAdapter.setDatas(types);
						alphaIndexer = mTypeAdapter.getIndex();
					} else {
						mTypeAdapter.setDatas(null);
						alphaIndexer = null;
					}
				}
			}
		}
	}

	private void reqSpeciesNet() {
		NetCallbackI netCallbackI = new getAllLeftNetCallback();
		// Sends no body; the endpoint returns every species with its types.
		net(null, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/baby/queryBabysByType.do", netCallbackI);
	}

	/**
	 * Loads species only when success is true and message is exactly "ok". The data string is
	 * first read by org.json to confirm a non-empty array, then parsed by fastjson into
	 * PetSpecies. Malformed JSON is caught and printed, leaving both lists unchanged. A transport
	 * failure shows a load-failure toast.
	 */
	class getAllLeftNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			Utils.log("------：" + jsonObj);
			if (jsonObj != null) {
				boolean success = jsonObj.optBoolean("success", false);
				String message = jsonObj.optString("message", "");
				if (success && "ok".equals(message)) {
					String mDataStr = jsonObj.optString("data", "");
					if (!TextUtils.isEmpty(mDataStr)) {
						try {
							JSONArray mDataArray = new JSONArray(mDataStr);
							if (mDataArray != null && mDataArray.length() > 0) {
								List<PetSpecies> mDatas = JSON.parseArray(mDataStr, PetSpecies.class);
								if (mDatas != null && mDatas.size() > 0 && mSpeciesAdapter != null) {
									mSpeciesAdapter.setDatas(mDatas);
									updateType(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		@Override
		public void afterFailure() {
			showToast("加载失败");
		}
	}

	/**
	 * Only fling and touch-scroll set the flag; the idle state leaves it unchanged.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			isScroll = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!isScroll) {
		}
	}

	/**
	 * Shows the search list and, on the first call, keeps the species adapter's list in mDatas.
	 */
	public void searchBar(String keyword) {
		mSearchList.setVisibility(View.VISIBLE);
		if (mDatas == null) {
			mDatas = mSpeciesAdapter.getDatas();
		}
	}

	public void clearSearch() {
		mSearchList.setVisibility(View.GONE);
	}

	/**
	 * Moves the type list to the first row for the touched letter; for example, if alphaIndexer
	 * maps "B" to 3, touching B selects row 3. Letters absent from the index are ignored.
	 */
	private class SpeciesListViewListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			isScroll = false;
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mSearType.setSelection(position);
			}
		}
	}
}
