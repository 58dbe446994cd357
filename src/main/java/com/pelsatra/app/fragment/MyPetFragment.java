/*
 * Lists the user's pets from the server and lets each row be opened for editing, picked for
 * another page, or deleted by swiping. onCreateView issues the list request, and its callback
 * fills the static mPetList and hands it to petLVAdapter, which initData creates. In pick mode,
 * tapping a row writes that pet's fields into Maps and pops back to the caller; otherwise the tap
 * opens an AddPetFragment with modify and petId arguments. Swiping shows a single delete item
 * whose click records selectIndex and sends a delete request, and on success that row is removed
 * from the adapter's data.
 */
package com.pelsatra.app.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.PetLVAdapter;
import com.pelsatra.app.entity.PetDetail;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.swipemenu.PullToRefreshSwipeMenuListView;
import com.pelsatra.app.lib.swipemenu.SwipeMenu;
import com.pelsatra.app.lib.swipemenu.SwipeMenuCreator;
import com.pelsatra.app.lib.swipemenu.SwipeMenuItem;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPetFragment extends BaseFragment {
	/**
	 * Replaced on every list response, with an empty list when the response is null or its result
	 * is not 1. Both the pick branch and the delete request index into it.
	 */
	public static List<PetDetail> mPetList;
	@ViewInject(R.id.mypet_lv)
	private PullToRefreshSwipeMenuListView mypet_lv;
	protected JSONObject obj;
	protected JSONObject myBaby;
	private int type;
	private int serviceId;
	/**
	 * Shadows the header title in the base class, which is why init assigns super.title.
	 */
	private String title;
	private PetLVAdapter petLVAdapter;
	private Dialog mdialog;
	private int selectIndex;
	/**
	 * 0 opens the edit page on a tap and 1 picks a pet for the caller; it is reset to 0 after a
	 * pick.
	 */
	private int pickMode = 0;

	/**
	 * Used without arguments, the page runs in edit mode with pickMode left at 0.
	 */
	public MyPetFragment() {
		init();
	}

	/**
	 * pickMode set to 1 makes a tap pick a pet for the caller instead of opening the edit page.
	 */
	public MyPetFragment(int type, int serviceId, String title, int pickMode) {
		init();
		this.type = type;
		this.serviceId = serviceId;
		this.title = title;
		this.pickMode = pickMode;
	}

	private void init() {
		// super.title is needed because this class's own title field shadows the base one.
		super.title = "我的宠物";
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.VISIBLE;
		msgCenterVisibility = View.VISIBLE;
		right2TVVisibility = View.INVISIBLE;
		msgNumVisible = View.GONE;
		commitVisibility = View.INVISIBLE;
		bottomVisibility = View.GONE;
		// 底部
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_unselect;
		myImg = R.drawable.myaccount_select;

		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.black;
		mytvcolor = R.color.blue;
		mActiveLinkVisiable = View.VISIBLE;
		mActiveLinkCollect = R.drawable.add_white;
		mMessageShow = View.GONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_mypet;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		// The request is issued before initData creates the adapter, and the response callback
		// writes into petLVAdapter.
		reqMyBabysNet();
		initView();
		initData();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// With pull refresh and load-more both off, the list is fetched only by the request in
		// onCreateView.
		mypet_lv.setPullRefreshEnable(false); // 加载刷新
		mypet_lv.setPullLoadEnable(false); // 加载更多
		// 设置适配器
		petLVAdapter = new PetLVAdapter(getActivity());
		mypet_lv.setAdapter(petLVAdapter);
		mypet_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (pickMode == 1) {// ownpet
					// Here position 1 maps to index 0 of mPetList.
					PetDetail petDetail = mPetList.get(position - 1);
					Maps.put("Birthday", petDetail.getBaby_birthday());
					Maps.put("babysName", petDetail.getBaby_name());
					Maps.put("Image", petDetail.getBaby_headimg());
					Maps.put("idKey",petDetail.getId());
					Maps.put("petPZ",petDetail.getName());
					getFragmentManager().popBackStack();// 返回
					// Reset so that the next tap on this instance opens the edit page.
					pickMode = 0;
				} else {// 我的宠物
					if (petLVAdapter != null) {
						List<PetDetail> pets = petLVAdapter.getDatas();
						// Guards the position - 1 lookup: with 3 pets, position 3 reads index 2,
						// and position 4 fails the size check so nothing happens.
						if (pets != null && pets.size()>0 && pets.size()>=position) {
							PetDetail mpet = pets.get(position-1);
							if(mpet != null){
								Utils.log("MyPetFragment :petId :" +  mpet.getId());
								AddPetFragment mModifyFragment = new AddPetFragment("修改宠物");
								Bundle mBundle = new Bundle();
								mBundle.putBoolean("modify",true);
								mBundle.putInt("petId", mpet.getId());
								mModifyFragment.setArguments(mBundle);
								((MainActivity) getActivity()).replaceFragment(mModifyFragment);
							}
						}
					}
				}
			}
		});
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.btn_pink)));
				// set item width
				openItem.setWidth(dp2px(90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		mypet_lv.setMenuCreator(creator);
		mypet_lv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swiped position is used directly as the index into mPetList and the adapter
				// data.
				selectIndex = position;
				switch (index) {
				case 0:
					deleteMyBabysNet();
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 查询我的宠物
	 */
	private void reqMyBabysNet() {
		// The dialog is created once and reused; closeDialog dismisses it in both callback paths.
		if (mdialog == null) {
			mdialog = DialogUtil.createLoadingDialog(getActivity(), StringUtils.getResInfo(R.string.loading_tips));
			mdialog.show();
		}
		else
		{
			mdialog.show();
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("authorization", SharedPreferencesUtil.getData(getActivity(), "authorization", ""));
			// Only the first page of up to 20 pets is requested, and no further pages are fetched
			// since load-more is off.
			obj.put("page_size", 20);
			obj.put("current_page", 1);
			NetCallbackI netCallbackI = new getBabysCallBack();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "uvet/mine/mine_getMyBabys.action", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class getBabysCallBack implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			// The dialog is closed before the response is examined, so it goes away whatever the
			// result.
			closeDialog();
			mPetList = new ArrayList<PetDetail>();
			if (jsonObj != null) {
				int result = jsonObj.optInt("result");
				switch (result) {
				case 1:
					JSONArray myBabys;
					try {
						myBabys = jsonObj.getJSONArray("myBabys");
						// fastjson maps each element of myBabys onto a PetDetail.
						mPetList = JSON.parseArray(myBabys.toString(),PetDetail.class);
						petLVAdapter.setDatas(mPetList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		@Override
		public void afterFailure() {
			closeDialog();
		}
	}

	/**
	 * 删除我的宠物
	 */
	private void deleteMyBabysNet() {
		JSONObject obj = new JSONObject();
		try {
			PetDetail mDelPet = mPetList.get(selectIndex);
			if(mPetList == null){
				return;	
			}
			// Only the pet's id is sent, as babyId.
			obj.put("babyId", mDelPet.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetCallbackI netCallbackI = new deleteMyBabysNetCallback();
		net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/baby/deleteBaby.do", netCallbackI);
	}

	class deleteMyBabysNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			if (jsonObj != null) {
				// The delete response uses success and message keys rather than the numeric result
				// used by the list request.
				boolean success = jsonObj.optBoolean("success", false);
				String message = jsonObj.optString("message", "");
				if (success) {
					// The row is removed locally at selectIndex, and the list is not reloaded.
					petLVAdapter.getDatas().remove(selectIndex);
					petLVAdapter.notifyDataSetChanged();
					showToast("删除成功");
				} else {
					if (!TextUtils.isEmpty(message)) {
						showToast(message);
					}
				}
			} 
		}

		@Override
		public void afterFailure() {
		}
	}

	private int dp2px(int dp) {
		// applyDimension multiplies by the screen density and the cast truncates, so 90 dp at
		// density 1.5 gives 135 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Dialog
	 */
	private void closeDialog() {
		// The isShowing check lets this be called when the dialog is already closed.
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
	}
}
