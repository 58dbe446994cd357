/*
 * Lets the user search pet varieties by keyword and hand the chosen one back through shared static
 * state. Each change to et_name that leaves non-empty text posts the keyword to the souBabysType
 * endpoint. getPetNameCallback parses the returned data array into GetPetName rows and loads them
 * into the adapter. Tapping a row writes its variety, id and type into Constan.petType, marks
 * Constan.from as this screen and pops the back stack, so the screen below reads the result from
 * Constan.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.PetSelAdapter;
import com.pelsatra.app.entity.GetPetName;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示宠物
 *
 */
public class PetShowFragment extends BaseFragment {

	// 搜索宠物
	@ViewInject(R.id.et_name)
	private EditText et_name;

	// 提示
	@ViewInject(R.id.tv_noresults)
	private TextView tv_noresults;

	@ViewInject(R.id.listview_searchlist)
	private ListView sortListView;

	private PetSelAdapter adapter;

	/** 宠物的种类 */
	private List<GetPetName> mPetNames;

	/**
	 * Sets the title-bar fields that BaseFragment reads; where a field is assigned twice the later
	 * value wins, so right2Visibility ends up VISIBLE.
	 */
	public PetShowFragment() {
		leftImg = R.drawable.back;
		title = "宠物搜索";
		right1Visibility = View.GONE;
		right2Visibility = View.GONE;
		commitVisibility = View.GONE;
		bottomVisibility = View.GONE;
		msgCenterVisibility = View.GONE;

		leftVisibility = View.VISIBLE;
		right2TVVisibility = View.GONE;
		right1Visibility = View.GONE;
		right2Visibility = View.VISIBLE;
		commitVisibility = View.GONE;
		bottomVisibility = View.GONE;
		msgCenterVisibility = View.GONE;
		mActiveLinkVisiable = View.VISIBLE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_petselect;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Injection binds the @ViewInject fields from the inflated view, so it must run before
		// initView, which uses et_name and sortListView.
		ViewUtils.inject(this, view);

		initView();
		initData();

		et_name.requestFocus();
		// Tapping the field clears it and installs a fresh empty adapter, so old results
		// disappear; clearing the text also fires onTextChanged with empty text, which hides the
		// list.
		et_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_name.setText("");
				adapter = new PetSelAdapter(getActivity());
				sortListView.setAdapter(adapter);
			}
		});

		return view;
	}

	@Override
	public void initView() {
		super.initView();
		adapter = new PetSelAdapter(getActivity());
		sortListView.setAdapter(adapter);

		// Every keystroke that leaves non-empty text sends a new request, while empty text only
		// hides the list; responses carry no keyword, so the list shows whichever response arrives
		// last.
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString() != null && !"".equals(s.toString())) {
					sortListView.setVisibility(View.VISIBLE);
					getPetname(s.toString());
				} else {
					sortListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// The keys written here are read by the previous screen: varieties, babyVarieties (the
		// numeric id as text) and babyType.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					mPetNames = adapter.getDatas();
					if (mPetNames != null && mPetNames.size() > 0) {
						// position indexes the adapter's current list, which a late search response
						// may have replaced since the row was drawn.
						GetPetName petName = mPetNames.get(position);
						if (petName != null) {
							if (Constan.petType == null) {
								Constan.petType = new HashMap<String, String>();
							}
							Constan.petType.put("varieties", petName.getVarieties());
							Constan.petType.put("babyVarieties", petName.getId() + "");
							Constan.petType.put("babyType", petName.getType());

							// PetTypeSelectFragement checks this value in initData and pops itself
							// as well when it sees it.
							Constan.from = "PetShowFragment";

							getActivity().getFragmentManager().popBackStack();
						}
					}

				}

			}
		});
	}

	/**
	 * 根据关键字搜索
	 */
	private void getPetname(String keyword) {
		// The request body is the one-field object {"value": keyword}, sent as a POST to the base
		// URL plus the search path.
		JSONObject obj = new JSONObject();
		try {
			obj.put("value", keyword);
			NetCallbackI netCallbackI = new getPetNameCallback();
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + "PetMedical/baby/souBabysType.do", netCallbackI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A response with success false or missing shows the server's message as a toast; a success
	 * response has its data string parsed by fastjson into GetPetName rows. afterFailure is empty,
	 * so a network failure leaves the current list as it is.
	 */
	class getPetNameCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {
			if (jsonObj != null) {
				boolean success = jsonObj.optBoolean("success", false);
				String message = jsonObj.optString("message", "");
				if (success) {
					String data = jsonObj.optString("data");
					if (data != null) {
						mPetNames = JSON.parseArray(data, GetPetName.class);
						// An empty result list leaves the old rows in place.
						if (mPetNames != null && mPetNames.size() > 0 && adapter != null) {
							adapter.setDatas(mPetNames);
						}
					}
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void afterFailure() {
		}
	}
}
