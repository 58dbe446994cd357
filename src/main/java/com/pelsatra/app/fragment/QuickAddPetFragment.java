/*
 * Quick-add pet screen: the user picks a species (dog, cat, or one of a list of other kinds),
 * enters a name, taps a gender and turns year and month wheels for age, then submits. Click, text
 * and wheel listeners set up in initData write the fields petType, petGender, mAgeYear and
 * mAgeMonth. saveFastMyBabysNet reads those fields when it builds the JSON body. onAddUvet is the
 * public entry point for submitting: it validates the name and posts the request. The response
 * callback then refreshes pets on MainActivity, hides the keyboard, goes back and records the name
 * in Constan.petName.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.MonthLVAdapter;
import com.pelsatra.app.adapter.NianLVAdapter;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.FormatUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.view.wheelview.OnWheelChangedListener;
import com.pelsatra.app.view.wheelview.ScreenInfo;
import com.pelsatra.app.view.wheelview.WheelMain;
import com.pelsatra.app.view.wheelview.WheelPopView;
import com.pelsatra.app.view.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速添加宠物
 * 
 */
public class QuickAddPetFragment extends BaseFragment {

	@ViewInject(R.id.addpet_wang)
	private TextView addpet_wang;
	@ViewInject(R.id.addpet_miao)
	private TextView addpet_miao;
	@ViewInject(R.id.addpet_other)
	private TextView addpet_other;

	@ViewInject(R.id.addpet_name)
	private EditText addpet_name;
	@ViewInject(R.id.addpet_gong_btn)
	private Button addpet_gong_btn;
	@ViewInject(R.id.addpet_mu_btn)
	private Button addpet_mu_btn;
	@ViewInject(R.id.addpet_unkown_btn)
	private Button addpet_unkown_btn;
	@ViewInject(R.id.year)
	private WheelView wv_year;
	@ViewInject(R.id.month)
	private WheelView wv_month;
	@ViewInject(R.id.addpet_nameremind_tv)
	private TextView addpet_nameremind_tv;
	@ViewInject(R.id.listview)
	private ListView listview;

	@ViewInject(R.id.layout)
	private LinearLayout layout;
	@ViewInject(R.id.addpet_type)
	private LinearLayout addpet_type;

	private View view;
	/**
	 * Rows for the "other species" list, each a map with an "other" label and an "img" value; only
	 * "other" is bound by the adapter.
	 */
	private List<Map<String, Object>> data;
	private WheelMain wheelMain = null;
	NianLVAdapter nianLVAdapter = null;
	MonthLVAdapter monthLVAdapter = null;
	List<String> month;
	List<String> nian;
	private int prMonthPosition;
	private int prYearPosition;
	private JSONObject obj;
	/**
	 * Last result code read from the save response.
	 */
	private int result;
	/**
	 * Years of age, taken directly from the year wheel's index; stays 0 until that wheel changes.
	 */
	private int mAgeYear;
	/**
	 * Defaults to the same value the dog button sets, so submitting without touching the species
	 * row sends a dog.
	 */
	protected String petType = "狗";
	/**
	 * Months of age, stored as wheel index + 1, so 1 matches the month wheel's first index.
	 */
	private int mAgeMonth = 1;
	private String petGender = "公";

	/**
	 * Configures the inherited header and tab fields: back icon and title shown, right icons
	 * hidden, commit text visible in fuchsia, bottom bar gone.
	 */
	public QuickAddPetFragment() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "添加宠物";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		msgNum = "1";
		commitVisibility = View.VISIBLE;
		commitbtncolor = R.color.fuchsia;
		bottomVisibility = View.GONE;
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_select;
		myImg = R.drawable.myaccount_unselect;
		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.blue;
		mytvcolor = R.color.black;
		mActiveLinkVisiable = View.GONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_quickaddpet;

		view = super.onCreateView(inflater, container, savedInstanceState);
		// Fills every @ViewInject field from the inflated view; this has to happen before
		// initData, which uses those fields straight away.
		ViewUtils.inject(this, view);

		initData();

		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// Nine fixed entries; only the first carries a drawable, the rest use an empty string.
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other", "其它");
		map.put("img", R.drawable.kuaidutijiao);
		data.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("other", "鼠类");
		map1.put("img", "");
		data.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("other", "鸟类");
		map2.put("img", "");
		data.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("other", "乌龟");
		map3.put("img", "");
		data.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("other", "兔子");
		map4.put("img", "");
		data.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("other", "蜥蜴");
		map5.put("img", "");
		data.add(map5);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("other", "蛇");
		map6.put("img", "");
		data.add(map6);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("other", "猪");
		map7.put("img", "");
		data.add(map7);
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("other", "鱼类");
		map8.put("img", "");
		data.add(map8);

		// 提交按钮可点击
		((MainActivity) getActivity()).head_commit_tv.setClickable(true);

		// While the name field has focus its hint is parked in the view's tag and cleared; on blur
		// it is read back from the tag, which relies on a focus gain having come first.
		addpet_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}

		});

		addpet_name.addTextChangedListener(new TextWatcher() {
			// With the limit of 7, names of up to 6 characters keep commit clickable; typing a 7th
			// character shows the warning and disables commit until the text is shortened.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断宠物名是否过长
				if (TextUtils.isEmpty(s) || s.length() < 7) {
					// 长度合适则隐藏提示，允许提交
					addpet_nameremind_tv.setVisibility(View.GONE);
					((MainActivity) getActivity()).head_commit_tv
							.setClickable(true);
				} else {
					// 否则显示提示，禁止提交
					addpet_nameremind_tv.setVisibility(View.VISIBLE);
					((MainActivity) getActivity()).head_commit_tv
							.setClickable(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		// Dog and cat clicks highlight their own button, reset the other-species button to a blank
		// visible label and collapse the list.
		addpet_wang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_wang.setBackgroundResource(R.drawable.wang_select);
				addpet_miao.setBackgroundResource(R.drawable.miao_unselect);
				addpet_other.setBackgroundResource(R.drawable.other_unselect);

				addpet_other.setText("");
				addpet_other.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				petType = "狗";
			}
		});
		addpet_miao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_wang.setBackgroundResource(R.drawable.wang_unselect);
				addpet_miao.setBackgroundResource(R.drawable.miao_select);
				addpet_other.setBackgroundResource(R.drawable.other_unselect);

				addpet_other.setText("");
				addpet_other.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				petType = "猫";
			}
		});
		// Swaps the other-species button for the list; the adapter is rebuilt on each click,
		// mapping each row's "other" key onto R.id.textview.
		addpet_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_wang.setBackgroundResource(R.drawable.wang_unselect);
				addpet_miao.setBackgroundResource(R.drawable.miao_unselect);
				addpet_other
						.setBackgroundResource(R.drawable.btn_ucong_back);

				addpet_other.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
						R.layout.listview_item, new String[] { "other" },
						new int[] { R.id.textview });
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {

						// Position indexes data directly, e.g. tapping the third row (position 2)
						// gives "鸟类"; the label becomes petType and is shown on the restored
						// button.
						String other = (String) data.get(position).get("other");
						petType = other;
						addpet_other.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);

						addpet_other.setText(petType);
					}
				});
			}
		});
		wv_year.setLabel("年");
		wv_month.setLabel("月");

		wheelMain = new WheelMain(wv_year, wv_month);

		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		// Divides before multiplying, so a 1000-pixel screen gives 1000 / 3 = 333, then 666.
		wheelMain.screenheight = screenInfo.getHeight() / 3 * 2;
		wheelMain.initDateTimePicker(0, 0, 0);

		OnWheelChangedListener yearListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new wheel index is used as the age in years, so index 0 means under one
				// year.
				mAgeYear = newValue;
			}

			@Override
			public void onChanged(WheelPopView wheelPopView, int oldValue,
					int newValue) {

			}
		};

		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 becomes 1 month, index 11 becomes 12.
				mAgeMonth = newValue + 1;
			}

			@Override
			public void onChanged(WheelPopView wheelPopView, int oldValue,
					int newValue) {

			}
		};

		wv_year.addChangingListener(yearListener);
		wv_month.addChangingListener(monthListener);

		// The three gender buttons act as one exclusive choice: each selects its own drawable,
		// unselects the other two and sets petGender.
		addpet_gong_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_gong_btn.setBackgroundResource(R.drawable.gong_select);
				addpet_mu_btn.setBackgroundResource(R.drawable.mu_unselect);
				addpet_unkown_btn.setBackgroundResource(R.drawable.unkown_unselect);
				petGender = "公";
			}
		});
		addpet_mu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_mu_btn.setBackgroundResource(R.drawable.mu_select);
				addpet_gong_btn.setBackgroundResource(R.drawable.gong_unselect);
				addpet_unkown_btn.setBackgroundResource(R.drawable.unkown_unselect);
				petGender = "母";
			}
		});
		addpet_unkown_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addpet_mu_btn.setBackgroundResource(R.drawable.mu_unselect);
				addpet_gong_btn.setBackgroundResource(R.drawable.gong_unselect);
				addpet_unkown_btn.setBackgroundResource(R.drawable.unkown_select);
				petGender = "不确定";
			}
		});

	}

	/**
	 * Rejects names that are empty or only whitespace with a toast; otherwise it disables commit
	 * before posting, so repeated taps cannot send duplicate requests while one is running.
	 */
	public void onAddUvet() {
		String nickName = addpet_name.getText().toString(); // 宠物名称
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickName.trim())) {
			Toast.makeText(getActivity(), "宠物名不能输入空白信息",
					Toast.LENGTH_SHORT).show();
		} else {
			((MainActivity) getActivity()).head_commit_tv.setClickable(false);
			saveFastMyBabysNet();
		}
	}

	/**
	 * 快速保存我的宝贝信息
	 */
	private void saveFastMyBabysNet() {
		// Trims the name again, so the name sent never has surrounding spaces.
		String babyName = addpet_name.getText().toString().trim();
		if (!TextUtils.isEmpty(babyName)) {
			JSONObject obj = new JSONObject();
			try {
				// The user id is the value stored under "phonNum" in shared preferences, or empty
				// if none is stored.
				obj.put("user_id", SharedPreferencesUtil.getData(getActivity(),
						"phonNum", "")); // 用户id
				obj.put("baby_name", babyName); // 宠物名
				obj.put("baby_type", petType);
				obj.put("baby_gender", petGender);
				// The birthday is sent as epoch milliseconds in string form, computed from the
				// wheel age.
				obj.put("baby_birthday", "" + getresultTime(mAgeYear, mAgeMonth)); // 宠物生日
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetCallbackI netCallbackI = new saveFastMyBabysNetCallback();
			// Posts to the base URL plus the save path; the reply is handed to the callback below.
			net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
					+ "uvet/mine/mine_saveFastMyBabys.action", netCallbackI);
		}
	}

	/**
	 * Handles the save reply: result 1 counts as success, and 0 or any other code shows a failure
	 * toast.
	 */
	class saveFastMyBabysNetCallback implements NetCallbackI {

		@Override
		public void jsonParse(JSONObject jsonObj) {

			try {
				// getInt throws if "result" is missing or not numeric; that is caught below, with
				// no toast and commit left disabled.
				result = jsonObj.getInt("result");
				switch (result) {
				case 0:
					showToast("提交失败");
					break;
				case 1:
					showToast("提交成功");
					((MainActivity) getActivity()).myPetNet();
					((MainActivity) getActivity()).hideKeyboard();
					((MainActivity) getActivity()).head_left_iv.performClick();

					// Stores the untrimmed field text, unlike the trimmed name sent to the server.
					Constan.petName = addpet_name.getText().toString();
					break;

				default:
					showToast("提交失败");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Transport failures do nothing here, so no message is shown and the commit control is not
		 * re-enabled.
		 */
		@Override
		public void afterFailure() {

		}
	}

	/**
	 * 获取选择的月份时间的最小值
	 */
	public long getresultTime(int ageYears, int ageMonths) {
		long currentTime = System.currentTimeMillis();
		String[] yearMonth = FormatUtil.getDate(currentTime);// 得到当前的年月
		long currentYear = Long.parseLong(yearMonth[0]);
		long currentMonth = Long.parseLong(yearMonth[1]);
		long year = ageYears;
		long month = ageMonths;
		// Subtracts the age from the current year and month, then builds the first day of the
		// resulting month at midnight; e.g. current month 3 minus 5 months gives -2, handled below
		// as month 10 of the previous year.
		long resultYear = currentYear - year;
		long resultMonth = currentMonth - month;
		String timeStr;
		// The negative branch adds 12 and takes one off the year; a resultMonth of exactly 0 falls
		// into the next branch and yields month "00".
		if (resultMonth < 0) {
			timeStr = String.valueOf(resultYear - 1) + "-"
					+ String.valueOf(12 + resultMonth) + "-01 00:00:00";
		} else if (resultMonth < 10) {
			timeStr = String.valueOf(resultYear) + "-"
					+ "0"
					+ String.valueOf(resultMonth) + "-01 00:00:00";
		} else {
			timeStr = String.valueOf(resultYear) + "-"
					+ String.valueOf(resultMonth) + "-01 00:00:00";
		}

		// Stays 0, the epoch, if parsing fails.
		long time = 0;
		// Parses in the device's default time zone, so the millisecond value depends on that zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			time = simpleDateFormat.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String format = simpleDateFormat.format(time);
		String[] split = format.split("-");
		long year1 = Long.parseLong(split[0]);
		long month1 = Long.parseLong(split[1]);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		return time;
	}
}
