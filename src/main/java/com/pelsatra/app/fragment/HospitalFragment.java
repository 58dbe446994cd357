/*
 * Shows a paged list of nearby hospitals with three dropdown filters, and opens a hospital's
 * detail screen when a row is tapped. onCreateView reads type and serviceId from the arguments.
 * initData then builds the adapter, the dropdowns and the list listeners, and either reuses the
 * static cachedMenus and cachedHospitals or calls getAllHospitalsNet. That method posts a JSON
 * query built from type, the page counter and the static near, openTime and order filters.
 * getAllHospitalsNetCallback appends each returned page to both the cache and the adapter and
 * advances mCurrentPage.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.HospitalLVAdapter;
import com.pelsatra.app.application.ManagerApplication;
import com.pelsatra.app.entity.Hospital;
import com.pelsatra.app.entity.Hospitals;
import com.pelsatra.app.entity.Menus;
import com.pelsatra.app.entity.Secondm;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshBase;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.view.drop.DropExpandTabView;
import com.pelsatra.app.view.drop.DropViewLeft;
import com.pelsatra.app.view.drop.DropViewMiddle;
import com.pelsatra.app.view.drop.DropViewRight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes arguments, so the lint check for a no-argument fragment constructor is
 * suppressed; they are also kept in the fragment's arguments for a recreation.
 */
@SuppressLint("ValidFragment")
public class HospitalFragment extends BaseFragment {
	/**
	 * Static, so menus and hospitals outlive this instance; initData reuses them only when the
	 * previous instance had the same type and both lists are non-empty.
	 */
	public static List<Menus> cachedMenus;
	public static List<Hospitals> cachedHospitals;
	/**
	 * Type of the last instance that ran initData; compared with type to decide whether the static
	 * caches belong to the same kind of list.
	 */
	private static int mLastType;
	/**
	 * Also used by adapterInfo to work out the next page from the cached row count.
	 */
	private static final int PAGE_SIZE = 15;//设置每页显示数

	/**
	 * Starts at 1 and is advanced only after a page that returned hospitals, or set past the
	 * cached rows when they are shown again.
	 */
	private int mCurrentPage = 1;

	/**
	 * Replaced from the stored arguments in onCreateView, so a recreated fragment keeps its
	 * values.
	 */
	private int serviceId;
	private int type;
	private String title;
	private DropViewLeft viewLeft;
	private DropViewMiddle viewMiddle;
	private DropViewRight viewRight;
	private ArrayList<View> mViewArray;
	@ViewInject(R.id.expandtab_view)
	private DropExpandTabView expandTabView;
	@ViewInject(R.id.hospital_lv)
	private PullToRefreshListView hospital_lv;
	private ImageLoader imageLoader;
	private Dialog mdialog;

	/**
	 * Static filter strings sent with a type 0 query; onCreateView resets all three to empty, and
	 * openTime is also sent as time for type 1.
	 */
	public static String near = null;
	public static String openTime;
	public static String order;
	private HandlerThread thread;
	private Handler handler;

	/** The system recreates the list through this constructor; onCreateView reads the arguments. */
	public HospitalFragment() {
		this(0, 1, null);
	}

	public HospitalFragment(int type, int serviceId, String title) {
		leftSpitVisibility=View.INVISIBLE;
		leftCityNameVisiable=View.GONE;
		leftCityImgVisiable=View.GONE;
		super.title = "附近医院";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		commitVisibility = View.INVISIBLE;
		// Type 1 shows the back button and hides the bottom bar; onCreateView repeats this choice
		// because it reads type again from the arguments.
		if (type ==1) {
			bottomVisibility = View.GONE;
			leftVisibility=View.VISIBLE;
		}else {
			bottomVisibility = View.VISIBLE;
			leftVisibility=View.GONE;
		}
		
		// Marks the hospital tab as selected in the bottom bar: only its icon is the selected one
		// and only its text is blue.
		uchongivImg=R.drawable.uchongunselect;
		timerImg=R.drawable.timer_unselect;
		hospitalImg=R.drawable.hospital_select;
		myImg=R.drawable.myaccount_unselect;
		uchongtvcolor=R.color.black;
		timertvcolor=R.color.black;
		hospitaltvcolor=R.color.blue;
		mytvcolor=R.color.black;
		mCouponSelectorVisiable=View.GONE;
		
		leftImg=R.drawable.back;
		
		this.serviceId = serviceId;
		this.type = type;
		this.title = title;
		// Stored as the pair [type, serviceId]; onCreateView reads index 0 as type and index 1 as
		// serviceId.
		Bundle args = new Bundle();
		args.putIntArray("ids", new int[] { type, serviceId });
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		layoutId = R.layout.fragment_hospital;
		type = getArguments().getIntArray("ids")[0];
		serviceId = getArguments().getIntArray("ids")[1];
		this.title = getArguments().getString("title");
		bottomVisibility = type == 1 ? View.GONE : View.VISIBLE;
		leftVisibility = type == 1 ? View.VISIBLE : View.GONE;
		// layoutId and the visibility fields are set before this call, which builds the view from
		// them.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		// The dropdown bar stays hidden until adapterMenu has menus to show.
		expandTabView.setVisibility(View.GONE);
		near = "";
		openTime = "";
		order = "";
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		//创建子线程，并让它一直运行
		thread = new HandlerThread("hospitalFragment", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// Bound to the main looper: handleMessage touches the list's views.
		handler = new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (hospital_lv != null && hospital_lv.isRefreshing()) {
					hospital_lv.onRefreshComplete();
				}
				if (msg.arg1 == 1) {//如果返回成功
					if (hospitalLVAdapter != null) {
						hospital_lv.onRefreshComplete();
					}
				} else if (msg.arg1 == 2) {
					hospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
					hospital_lv.onRefreshComplete();
					Toast.makeText(getActivity(), "已全部加载完成", Toast.LENGTH_SHORT).show();
				}
				closeLoading();
			}
		};
		// A fresh adapter and page 1 even when cached rows follow; adapterInfo then moves the page
		// past them.
		mCurrentPage = 1;
		imageLoader = ImageLoader.getInstance();
		hospitalLVAdapter = new HospitalLVAdapter(getActivity(), imageLoader);
		hospital_lv.setAdapter(hospitalLVAdapter);
		hospitalLVAdapter.notifyDataSetChanged();
		//初始化下拉菜单
		initExpand();

		setListConfig();
		// Type 1 clears any cache through the activity and always fetches. Other types reuse the
		// cache only when mLastType matches and both lists hold data; for example, a type 0
		// instance after another type 0 one that cached 30 hospitals shows them without a request.
		if (type == 1) {
			mLastType = type;
			//清除之前所存在过的相关信息
			((MainActivity) getActivity()).clearHospitalCache();
			getAllHospitalsNet();
		} else {
			if (mLastType == type) {
				if (cachedMenus != null&&cachedHospitals != null&&cachedMenus.size()>0&&cachedHospitals.size()>0) {
					adapterInfo();
				} else {
					getAllHospitalsNet();
				}
			} else {
				//清除之前所存在过的相关信息
				((MainActivity) getActivity()).clearHospitalCache();
				getAllHospitalsNet();
			}
			// Recorded after the comparison above, so that check sees the previous instance's
			// type.
			mLastType = type;
		}
	}

	private void initExpand() {
		viewLeft = new DropViewLeft(getActivity());
		viewMiddle = new DropViewMiddle<>(getActivity());
		viewRight = new DropViewRight(getActivity());
		mViewArray = new ArrayList<>();
		// Order is middle, left, right. The index here is the tab position that getPosition returns
		// and setTitle uses.
		mViewArray.add(viewMiddle);mViewArray.add(viewLeft); mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<>();
		// Titles start empty and are replaced by each view's show text on the next line.
		mTextArray.add(""); mTextArray.add(""); mTextArray.add("");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewMiddle.getShowText(),0); expandTabView.setTitle(viewLeft.getShowText(), 1); expandTabView.setTitle(viewRight.getShowText(), 2);
		viewLeft.setOnSelectListener(new DropViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
			}
		});
		viewMiddle.setOnSelectListener(new DropViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
			}

		});
		viewRight.setOnSelectListener(new DropViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}

		});
	}

	/**
	 * Any filter selection closes the dropdown and restarts from page 1 with a new adapter and a
	 * cleared cachedHospitals, so results are not mixed.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// Retitles only when the text changed; a view not in mViewArray gives -1, which leaves all
		// titles alone.
		if (position >= 0&&!expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		if (cachedHospitals != null) {
			cachedHospitals.clear();
		}
		mCurrentPage=1;
		// A new adapter rather than the old one, so rows from the previous filter vanish before
		// the new page arrives.
		hospitalLVAdapter=new HospitalLVAdapter(getActivity(),imageLoader);
		hospital_lv.setAdapter(hospitalLVAdapter);
		hospitalLVAdapter.notifyDataSetChanged();
		getAllHospitalsNet();
	}

	/**
	 * Finds the view in mViewArray by identity, not equals, and returns -1 when it is absent.
	 */
	private int getPosition(View view) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == view) {
				return i;
			}
		}
		return -1;
	}

	public HospitalLVAdapter hospitalLVAdapter;

	private void setListConfig() {
		// Pauses image loading during a fling, though not during a plain scroll.
		hospital_lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		hospital_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull from the top disables pulling and ends the spinner at once; either way
				// the next page is then requested with the current mCurrentPage.
				if (hospital_lv.isHeaderShown()) {
					hospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
					hospital_lv.onRefreshComplete();
				}
				getAllHospitalsNet();
				
			}
		});
		hospital_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				hospital_lv.setRefreshing(false);
				hospital_lv.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		});
		// Only a pull-up at the end loads more; the labels below go to the end loading layout
		// (start false, end true).
		hospital_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		hospital_lv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		hospital_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		hospital_lv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) hospital_lv.getParent()).addView(emptyView);
		hospital_lv.setEmptyView(emptyView);
		hospital_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's positions count the pull-to-refresh header row, so the data index is
				// position - 1; for example, tapping the first hospital gives position 1 and index
				// 0.
				Constan.currentLVPosition = position - 1;
				List<Hospitals> datas = hospitalLVAdapter.getDatas();
				if (datas != null && datas.size() >= 0) {
					Hospitals mHospital = datas.get(position - 1);
					if (mHospital != null) {
						// The detail screen gets the hospital's id, image, name and signed flag
						// plus the user's coordinates in its arguments, and receives serviceId,
						// type and title through its constructor.
						Bundle bundle = new Bundle();
						bundle.putInt("hospital_id", mHospital.getId());
						bundle.putString("hospital_url", mHospital.getImg_name());
						bundle.putDouble("latitude", ManagerApplication.HeaderArg.Lat);
						bundle.putDouble("longitude", ManagerApplication.HeaderArg.Lon);
						bundle.putString("hospital_name", mHospital.getHospital_name());
						bundle.putString("isSigned",mHospital.getIsSigned());
						HospitalMsgFragment fragment = new HospitalMsgFragment(mHospital, serviceId, type, title);
						fragment.setArguments(bundle);
						((MainActivity) getActivity()).replaceFragment(fragment);
					}
				}
			}
		});
	}

	//获得所有医院
	public void getAllHospitalsNet() {
		// The loading dialog is created once and reused; a successful reply or closeLoading
		// dismisses it.
		if (mdialog == null) {
			mdialog = DialogUtil.createLoadingDialog(getActivity(), "正在加载");
			mdialog.show();
		} else {
			mdialog.show();
		}
		JSONObject obj = new JSONObject();
		try {
			NetCallbackI netCallbackI = new getAllHospitalsNetCallback();
			// A city the user chose, stored under mLocalSelected, takes precedence over the
			// located city in Constan.myLocation.
			String mCurrentLocation=MySharef.getInstance(getActivity()).getData("mLocalSelected");
			// Both types post to the same endpoint with pageSize 15 and mCurrentPage. Type 1 adds
			// serviceId and sends openTime as time, while type 0 sends the three filters and sets
			// getMenu true only while no menus are cached.
			if (type == 1) {
				obj.put("serviceId", serviceId);
				obj.put("time", openTime);
				obj.put("pageSize", PAGE_SIZE);
				obj.put("currentPage", mCurrentPage);
				obj.put("longitude", ManagerApplication.HeaderArg.Lon);
				obj.put("latitude", ManagerApplication.HeaderArg.Lat);
				if (!TextUtils.isEmpty(mCurrentLocation)) {
					obj.put("city", mCurrentLocation);
				}else {
					obj.put("city", Constan.myLocation);
				}
				net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/pet/getNearHospitals.do", netCallbackI);
			} else if (type == 0) {
				obj.put("pageSize", PAGE_SIZE);
				obj.put("longitude", ManagerApplication.HeaderArg.Lon);
				obj.put("latitude", ManagerApplication.HeaderArg.Lat);
				obj.put("currentPage", mCurrentPage);
				obj.put("distance", "");
				if (!TextUtils.isEmpty(mCurrentLocation)) {
					obj.put("city", mCurrentLocation);
				}else {
					obj.put("city", Constan.myLocation);
				}
				if (cachedMenus != null&&cachedMenus.size()>0) {
					obj.put("getMenu", false);
				} else {
					obj.put("getMenu", true);
				}
				obj.put("near", near);
				obj.put("openTime", openTime);
				obj.put("order", order);
				net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/pet/getNearHospitals.do", netCallbackI);
			} else {
				showToast("网络连接异常！");
			}

		} catch (JSONException e) {
			closeLoading();
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so repeated calls do nothing extra.
	 */
	void closeLoading() {
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
	}

	/**
	 * Passes on expandTabView.onPressBack's answer while the tab bar is shown or activated;
	 * otherwise returns false so the caller handles back itself.
	 */
	public boolean back() {
		if (expandTabView != null && (expandTabView.isShown() || expandTabView.isActivated())) {
			return expandTabView.onPressBack();
		} else {
			return false;
		}
	}

	// 把信息放到下拉菜单上
	private void adapterMenu() {
		// Reads three menus: index 0 feeds the middle area picker, 1 the left view and 2 the right
		// view. The middle view's second level starts with the first area's entries, and
		// DropViewMiddle.pos is reset to 0 to match.
		if (cachedMenus != null&&cachedMenus.size()>0) {
			expandTabView.setVisibility(View.VISIBLE);
			List<Secondm> areas = cachedMenus.get(0).getSecondm();
			List<String> areaNames = new ArrayList<String>();
			for (int i = 0; i < areas.size(); i++) {
				areaNames.add(areas.get(i).getDname());
			}
			viewMiddle.setAreaData(areaNames, areas);
			viewMiddle.setDistanceDatas(areas.get(0).getThreem());
			DropViewMiddle.pos = 0;
			viewLeft.setDatas(cachedMenus.get(1).getSecondm(),getActivity(),"1");
			viewRight.setDatas(cachedMenus.get(2).getSecondm(),"1");
		}
	}

	private void adapterInfo() {
		adapterMenu();
		if (cachedHospitals != null&&cachedHospitals.size()>0) {
			// A copy, so the adapter's list is separate from the static cache.
			hospitalLVAdapter.setDatas(new ArrayList<>(cachedHospitals));
			// Rounds the cached count up to whole pages and asks for the page after them; for
			// example, 30 rows give (30+14)/15+1 = 3 and 31 rows give 4.
			mCurrentPage = (cachedHospitals.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
		}
	}

	//从服务器获得所有医院信息回调
	class getAllHospitalsNetCallback implements NetCallbackI {
		/**
		 * Hospitals are added to both cachedHospitals and the adapter, so the cache reused by the
		 * next instance matches what was shown.
		 */
		@Override
		public void jsonParse(JSONObject jsonObj) {
			// An answer that comes after onDestroyView released the handler is dropped with the view.
			if (handler == null) return;
			// Sent before parsing; handleMessage then ends any refresh spinner and closes the
			// dialog on the main thread.
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
			if (jsonObj != null) {
				boolean success = jsonObj.optBoolean("success", false);
				mCurrentPage = jsonObj.optInt("1currentPage", mCurrentPage);
				if (success) {
					if (mdialog != null && mdialog.isShowing()) {
						mdialog.dismiss();
					}
					String data = jsonObj.optString("data");
					if (!TextUtils.isEmpty(data)) {
						Hospital dataResult = JSON.parseObject(data, Hospital.class);
						if (dataResult != null) {
							// Menus replace the cache only when the reply carries some, so later
							// pages that omit them keep the old ones.
							if (dataResult.getMenus() != null&&dataResult.getMenus().size()>0) {
								cachedMenus=dataResult.getMenus();
								adapterMenu();
							}
							List<Hospitals> tempList = dataResult.getHospitals();
							if (tempList != null&&tempList.size()>0) {
								if (cachedHospitals==null) {
									cachedHospitals=new ArrayList<>();
								}
								cachedHospitals.addAll(tempList);
								// The page advances only when hospitals came back, so an empty
								// page is requested again on the next pull.
								mCurrentPage = mCurrentPage + 1;
								hospitalLVAdapter.addAll(tempList);
							} else {
								showToast("已没有更多医院");
							}
						}
					} else {
						showToast("附近已没有医院");
					}
				} else {
					// On an unsuccessful reply the server's message is shown when present, and the
					// list is left unchanged.
					String message = jsonObj.optString("message", "");
					if (!TextUtils.isEmpty(message)) {
						showToast(message);
					}
				}
			}
		}

		@Override
		public void afterFailure() {// 连接出错
			// An answer that comes after onDestroyView released the handler is dropped with the view.
			if (handler == null) return;
			// arg1 0 matches neither branch in handleMessage, so only the spinner stop and the
			// dialog close take place.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//清除内存缓存
		imageLoader.clearMemoryCache();
		//让thread跳出阻塞
		thread.quit();
		//将thread从其运行状态中去除
		try {
			thread.interrupt();
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//关闭子线程后释放引用
		thread=null;
		handler=null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//清除文件缓存
		imageLoader.clearDiskCache();
	}
}
