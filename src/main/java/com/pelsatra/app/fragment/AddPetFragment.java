/*
 * Creates or edits a pet record. The form fields are bound by annotation injection and can be
 * filled from three sources: a server detail request (edit mode, chosen by the "modify" and
 * "petId" arguments), the in-memory PetDetail, or the shared Constan.petType map. Date fields are
 * picked in a WheelTimeWindow that each click builds anew, while sex and sterilisation come from a
 * bottom dialog. onAddUvet checks the form (only when adding), shows a loading dialog and runs
 * uploadFile as a multipart request on a worker thread. upHandler then receives arg1 1 for success
 * or 0 for failure, and either notifies the host's OnAddPetListener or makes the commit button
 * clickable again.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.PetDetail;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.listener.OnAddPetListener;
import com.pelsatra.app.util.CameraUtil;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.ElnPublicTool;
import com.pelsatra.app.util.FormFile;
import com.pelsatra.app.util.PeopleAvatar;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.wheelview.WheelTimeWindow;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：添加宠物页面
 */
@SuppressLint("ValidFragment")
public class AddPetFragment extends BaseFragment {

	/**
	 * The annotated views are filled by ViewUtils.inject in onCreateView and are null before that.
	 */
	@ViewInject(R.id.pet_logo)
	private PeopleAvatar mAvatar;
	@ViewInject(R.id.addpet_edit_nickName)
	private EditText mEditNickName;
	@ViewInject(R.id.addpet_pet_weight_edit)
	private EditText mPetWeight;
	@ViewInject(R.id.addpet_tv_petage_month)
	private TextView mPetBirthMonth;
	@ViewInject(R.id.addpet_pet_sex)
	private TextView mPetSex;
	@ViewInject(R.id.addpet_pet_ksort)
	private TextView mPetSort;
	@ViewInject(R.id.appet_vaccine_info)
	private TextView mPetVaccine;
	@ViewInject(R.id.addpet_desinsectization_info)
	private TextView mPetDesinsectization;

	@ViewInject(R.id.addpet_desinsectization_internal_info)
	private TextView mPetDesinsectizationInternal;
	@ViewInject(R.id.addpet_injection_info)
	private TextView mPetInjection;
	@ViewInject(R.id.addpet_sterilisation_info)
	private TextView mPetSterilisation;
	@ViewInject(R.id.addpet_pet_weight_unit)
	private TextView mPetWeightUnit;
	/**
	 * Height given to the bottom dialog window; showDialog sets WRAP_CONTENT for both of its cases
	 * and puts 300 back once the dialog is built.
	 */
	private int mDialogShowH = 300;

	/**
	 * Avatar image set by setPhoto and read by the upload task; when it is null or the file is
	 * missing, no image part is sent.
	 */
	private File imgfile;
	/**
	 * Replaced on every date click so its listeners write into the view that was clicked;
	 * closeTimerPicker dismisses whichever one is current.
	 */
	private WheelTimeWindow pwTime;
	
	private OnAddPetListener mAddPetListener;
	
	/**
	 * Filled either by saveCurrentData before the breed screen opens or by the server reply in
	 * edit mode; initShow restores the form from it.
	 */
	private PetDetail mPetDetail;
	/**
	 * Stays 0 when adding and is sent as babyId in both modes.
	 */
	private int mPetId;
	/**
	 * True when the arguments carry "modify"; it skips the form checks in onAddUvet and selects
	 * the update URL in uploadFile.
	 */
	private boolean isModify;
	/**
	 * Set true by upHandler after a successful submit and false after a failed one.
	 */
	public boolean commitFlag;

	/**
	 * Both constructors set the header title and the BaseFragment layout flags through initLayout.
	 */
	public AddPetFragment() {
		super();
		title = "添加宠物";
		initLayout();
	}

	public AddPetFragment(String title) {
		super();
		this.title = title;
		initLayout();
	}

	@Override
	@OnClick({ R.id.pet_logo, R.id.ll_nickName, R.id.ll_kind, R.id.ll_sex,
			R.id.appet_vaccine, R.id.ll_age, R.id.addpet_sex_boy, R.id.addpet_sex_girl,
			R.id.addpet_desinsectization, R.id.addpet_desinsectization_internal_ll,
			2131099861, R.id.addpet_injection_ll, R.id.addpet_sterilisation })
	public void onClick(View v) {
		// The two sex options sit inside the SEX dialog and reach this method because showDialog
		// injects that dialog's view.
		switch (v.getId()) {
		case R.id.addpet_sex_boy:
			mPetSex.setText("公");
			dismissDialog();
			break;
		case R.id.addpet_sex_girl:
			mPetSex.setText("母");
			dismissDialog();
			break;
		case R.id.pet_logo:
			// 呼出处理
			CameraUtil.openPhotoSelect(getActivity());
			break;

		case R.id.ll_nickName:
			mEditNickName.setVisibility(View.VISIBLE);
			break;

		// Saves the form into mPetDetail and Constan.petType before this fragment is replaced, so
		// initShow can refill the fields when the view is rebuilt.
		case R.id.ll_kind:
			// 选择品种
			saveCurrentData();
			Constan.from = "";
			Utils.hideInputMethod(getActivity(), mEditNickName);
			Utils.hideInputMethod(getActivity(), mPetWeight);
			((MainActivity) getActivity())
					.replaceFragment(new PetTypeSelectFragement());
			break;

		// Birth date picker: its listener keeps the epoch milliseconds in birthTime and shows the
		// derived age instead of the date.
		case R.id.ll_age:
			initShowAgeView(mPetBirthMonth);
			pwTime.showAtLocation(mPetBirthMonth, Gravity.BOTTOM, 0, 0,
					new Date());
			break;

		case R.id.ll_sex:
			showDialog(SEX);
			break;

		// Each of the four health-date fields gets a fresh picker plus the special-span row; a
		// chosen span is written as-is and later passes through string2TimeStamp at upload.
		case R.id.appet_vaccine:
			initShowTimer(mPetVaccine);
			pwTime.showAtLocation(mPetVaccine, Gravity.BOTTOM, 0, 0,
					new Date());
			pwTime.setSpecialSpanVisiable(View.VISIBLE);
			pwTime.setOnSpanSelectListener(new WheelTimeWindow.OnSpecialSpanSelectListener() {

				@Override
				public void onSpanSelect(String span) {
					mPetVaccine.setText(span);
				}

			});
			break;
		case R.id.addpet_desinsectization:
			initShowTimer(mPetDesinsectization);
			pwTime.showAtLocation(mPetDesinsectization, Gravity.BOTTOM, 0, 0,
					new Date());
			pwTime.setSpecialSpanVisiable(View.VISIBLE);
			pwTime.setOnSpanSelectListener(new WheelTimeWindow.OnSpecialSpanSelectListener() {

				@Override
				public void onSpanSelect(String span) {
					mPetDesinsectization.setText(span);
				}

			});
			break;
		case R.id.addpet_desinsectization_internal_ll:
			initShowTimer(mPetDesinsectizationInternal);
			pwTime.showAtLocation(mPetDesinsectizationInternal, Gravity.BOTTOM,
					0, 0, new Date());
			pwTime.setSpecialSpanVisiable(View.VISIBLE);
			pwTime.setOnSpanSelectListener(new WheelTimeWindow.OnSpecialSpanSelectListener() {

				@Override
				public void onSpanSelect(String span) {
					mPetDesinsectizationInternal.setText(span);
				}

			});
			break;
		case R.id.addpet_injection_ll:
			initShowTimer(mPetInjection);
			pwTime.showAtLocation(mPetInjection, Gravity.BOTTOM, 0, 0,
					new Date());
			pwTime.setSpecialSpanVisiable(View.VISIBLE);
			pwTime.setOnSpanSelectListener(new WheelTimeWindow.OnSpecialSpanSelectListener() {

				@Override
				public void onSpanSelect(String span) {
					mPetInjection.setText(span);
				}

			});
			break;

		case R.id.addpet_sterilisation:
			showDialog(STERILIZATION);
			break;

		}
	}

	/**
	 * 保存当前信息
	 */
	private void saveCurrentData() {
		// Copies every form field into mPetDetail; the nickname is written to both baby_name and
		// name.
		if (mPetDetail == null) {
			mPetDetail = new PetDetail();
		}
		mPetDetail.setBaby_name(StringUtils.getViewData(mEditNickName));
		mPetDetail.setName(StringUtils.getViewData(mEditNickName));
		mPetDetail.setVarieties(StringUtils.getViewData(mPetSort));
		// The map is created lazily because it is shared through Constan and may have been cleared
		// by onDestroy.
		if (Constan.petType == null) {
			Constan.petType = new HashMap<String, String>();
		}
		// Storing "varieties" here makes initShow prefer this value over mPetDetail when it shows
		// the category.
		Constan.petType.put("varieties", StringUtils.getViewData(mPetSort));
		// Stores the displayed age text, not the timestamp; the timestamp lives only in birthTime.
		mPetDetail.setBaby_birthday(StringUtils.getViewData(mPetBirthMonth));
		mPetDetail.setBaby_gender(StringUtils.getViewData(mPetSex));
		mPetDetail.setWeight(StringUtils.getViewData(mPetWeight));
		mPetDetail.setLast_vaccine(StringUtils.getViewData(mPetVaccine));
		mPetDetail
				.setLast_out_insect(StringUtils.getViewData(mPetDesinsectization));
		mPetDetail.setLast_in_insect(StringUtils
				.getViewData(mPetDesinsectizationInternal));
		mPetDetail.setLast_needle(StringUtils.getViewData(mPetInjection));
		mPetDetail
				.setSterilization(StringUtils.getViewData(mPetSterilisation));
	}

	/**
	 * Birth time as a string of epoch milliseconds, set by the age picker or copied from the
	 * server's baby_birthday, and sent as babyBirthday.
	 */
	private String birthTime;

	private void initShowAgeView(TextView view) {
		pwTime = null;
		pwTime = new WheelTimeWindow(getActivity(), WheelTimeWindow.Type.YEAR_MONTH_DAY);
		// Limits the year wheel to 1940 through 2015.
		pwTime.setRange(1940, 2015);
		pwTime.setOnTimeSelectListener(new WheelTimeWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				birthTime = String.valueOf(date.getTime());
				String petAge = StringUtils.dataToAge(date);
				view.setText(petAge);
			}
		});
	}

	/**
	 * Dates chosen here are shown in grey and formatted with StringUtils.getTime(date, "date"); at
	 * upload, string2TimeStamp parses the field text with "yyyy-MM-dd".
	 */
	private void initShowTimer(final TextView showView) {
		pwTime = null;
		pwTime = new WheelTimeWindow(getActivity(), WheelTimeWindow.Type.YEAR_MONTH_DAY);
		pwTime.setRange(1940, 2015);
		pwTime.setOnTimeSelectListener(new WheelTimeWindow.OnTimeSelectListener() {
			public void onTimeSelect(Date date) {
				showView.setTextColor(Color.parseColor("#aaaaaa"));
				showView.setText(StringUtils.getTime(date, "date"));
			}
		});
	}

	/**
	 * Returns true only when a picker was open and has just been dismissed, so a caller can tell
	 * whether anything was closed.
	 */
	public boolean closeTimerPicker() {
		boolean closed = false;
		if (pwTime != null && pwTime.isShowing()) {
			pwTime.dismiss();
			closed = true;
		}
		return closed;
	}

	/**
	 * Sets the BaseFragment header and tab flags: back and commit visible, right icons hidden,
	 * bottom bar gone, hospital tab drawn as selected in blue.
	 */
	private void initLayout() {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		commitVisibility = View.VISIBLE;
		bottomVisibility = View.GONE;
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_select;
		myImg = R.drawable.myaccount_unselect;
		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.blue;
		mytvcolor = R.color.black;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops any detail from an earlier creation; if the view is rebuilt without a new
		// onCreate, mPetDetail is kept for initShow.
		mPetDetail = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnAddPetListener, otherwise this cast throws
		// ClassCastException.
		mAddPetListener = (OnAddPetListener) activity;
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		// layoutId must be set before super.onCreateView inflates it, and injection must run
		// before initView and initData touch the fields.
		layoutId = R.layout.fragment_addpet;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		((MainActivity) getActivity()).head_commit_tv.setClickable(true);

		return view;
	}

	@Override
	public void initData() {
		super.initData();
		Bundle mBundle = getArguments();
		// The pet is fetched only in edit mode; initShow runs right after, before any reply
		// arrives, so at that point it shows only what mPetDetail already holds.
		if (mBundle != null) {
			isModify = mBundle.getBoolean("modify", false);
			if (isModify) {
				mPetId = mBundle.getInt("petId", 0);
				netPetInfo();
			}
		}

		initShow();
	}

	/**
	 * 当前是修改宠物信息，请求接口获取当前宠物信息
	 */
	private void netPetInfo() {
		// Skips the request when a detail is already held, so coming back from the breed screen
		// keeps the user's unsaved edits.
		if (mPetDetail == null) {
			if (mLoadingDialog == null) {
				mLoadingDialog = DialogUtil.createLoadingDialog(getActivity(), "正在加载...");
				mLoadingDialog.show();
			} else {
				mLoadingDialog.show();
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("baby_id", mPetId);
				net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
						+ "uvet/mine/mine_getMyBabyDetailInfo.action",
						new NetCallbackI() {

							@Override
							public void jsonParse(JSONObject jsonObj) {
								// The server signals success with result 1; the pet itself is read
								// from "babyInfo" through fastjson.
								if (jsonObj != null
										&& jsonObj.optInt("result", 0) == 1) {
									JSONObject obj = jsonObj
											.optJSONObject("babyInfo");
									if (obj != null) {
										mPetDetail = JSON.parseObject(
												obj.toString(), PetDetail.class);
										ImageLoader.getInstance().displayImage(
												mPetDetail.getBaby_headimg(),
												mAvatar);
										mEditNickName.setText(mPetDetail
												.getBaby_name());
										mPetSort.setText(mPetDetail
												.getVarieties());
										mPetWeight.setText(mPetDetail
												.getWeight());
										// baby_birthday holds epoch milliseconds; for example,
										// birth 1,000,000,000,000 with now at 1,100,000,000,000
										// gives a span of 100,000,000,000 ms, which
										// getDateToString turns into the age text.
										birthTime = mPetDetail.getBaby_birthday();
										Double babyBirth=Double.valueOf(mPetDetail
												.getBaby_birthday());
										mPetBirthMonth.setText(StringUtils
												.getDateToString(System
														.currentTimeMillis()
														- Math.round(babyBirth)));
										mPetSex.setText(mPetDetail
												.getBaby_gender());
										// Each health date is stored as a timestamp string and
										// converted for display by data2String, which leaves the
										// words "未知" and "未做" unchanged.
										if (!TextUtils.isEmpty(mPetDetail
												.getLast_vaccine())) {
											mPetVaccine
													.setTextColor(Color
															.parseColor("#aaaaaa"));
											mPetVaccine
													.setText(data2String(mPetDetail
															.getLast_vaccine()));
										}
										if (!TextUtils.isEmpty(mPetDetail
												.getLast_out_insect())) {
											mPetDesinsectization
													.setTextColor(Color
															.parseColor("#aaaaaa"));
											mPetDesinsectization
													.setText(data2String(mPetDetail
															.getLast_out_insect()));
										}

										if (!TextUtils.isEmpty(mPetDetail
												.getLast_in_insect())) {
											mPetDesinsectizationInternal
													.setTextColor(Color
															.parseColor("#aaaaaa"));
											mPetDesinsectizationInternal
													.setText(data2String(mPetDetail
															.getLast_in_insect()));
										}

										if (!TextUtils.isEmpty(mPetDetail
												.getLast_needle())) {
											mPetInjection
													.setTextColor(Color
															.parseColor("#aaaaaa"));
											mPetInjection
													.setText(data2String(mPetDetail
															.getLast_needle()));
										}
										// The breed and type values go into the shared map, where
										// uploadFile reads "babyType" and "babyVarieties" and
										// initShow reads "varieties".
										if (Constan.petType==null) {
											Constan.petType=new HashMap<String,String>();
										}
										Constan.petType.put("varieties", mPetDetail
												.getVarieties());										
										Constan.petType.put("babyVarieties", mPetDetail
												.getBaby_varieties());
										Constan.petType.put("babyType", mPetDetail
												.getName());
										mPetSterilisation.setText(mPetDetail
												.getSterilization());
									}
								}
								// The loading dialog is dismissed and dropped on both outcomes, so
								// the next show builds a new one with its own message.
								if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
									mLoadingDialog = null;
								}
							}

							@Override
							public void afterFailure() {
								if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
									mLoadingDialog = null;
								}
								showToast("加载信息失败");
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Dialog mLoadingDialog;

	private AlertDialog mDialog;
	/**
	 * Selectors for showDialog; any other value skips both cases and reuses the previous
	 * detailView.
	 */
	private static final int SEX = 1;
	private static final int STERILIZATION = 3;

	private View detailView;

	private void showDialog(int flag) {
		dismissDialog();
		switch (flag) {
		case SEX:
			// 显示
			detailView = LayoutInflater.from(getActivity()).inflate(
					R.layout.addvet_sex_info, null);
			// Injection binds the @OnClick handlers, so taps on the sex options go to onClick.
			ViewUtils.inject(this, detailView);
			mDialogShowH = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		case STERILIZATION:
			// Reuses the sex layout without injection: the three options get new labels and direct
			// listeners that write the sterilisation text instead.
			detailView = LayoutInflater.from(getActivity()).inflate(
					R.layout.addvet_sex_info, null);
			TextView sterilised = (TextView) detailView
					.findViewById(R.id.addpet_sex_boy);
			TextView notSterilised = (TextView) detailView
					.findViewById(R.id.addpet_sex_girl);
			TextView unknownSterilisation = (TextView) detailView
					.findViewById(R.id.addpet_sex_unknow);
			notSterilised.setText("未绝育");
			notSterilised.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					mPetSterilisation.setText("未绝育");
					dismissDialog();
				}
			});
			unknownSterilisation.setText("未知");
			dismissDialog();
			unknownSterilisation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					mPetSterilisation.setText("未知");
					dismissDialog();
				}
			});
			sterilised.setText("已绝育");
			detailView.findViewById(R.id.addpet_sex_boy).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							mPetSterilisation.setText("已绝育");
							dismissDialog();
						}
					});
			mDialogShowH = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		default:
			break;

		}
		// The dialog must be shown before its window attributes and content can be changed; a y
		// equal to the screen height pushes it to the bottom edge.
		mDialog = new AlertDialog.Builder(getActivity()).setCancelable(true)
				.create();
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = Constan.mScreenHeight;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = mDialogShowH;
		wl.alpha = 0.8f;
		mDialog.onWindowAttributesChanged(wl);
		mDialog.setCanceledOnTouchOutside(true);
		window.setContentView(detailView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// Restores the default height for the next dialog.
		mDialogShowH = 300;

	}

	/**
	 * Task given to the executor in onAddUvet; it uploads whatever imgfile holds when it runs.
	 */
	class UploadHeadImgThread extends Thread {

		@Override
		public void run() {
			uploadFile(imgfile);
		}

	}

	/**
	 * 添加宠物信息
	 * 
	 * @param imageFile
	 */
	public void uploadFile(File imageFile) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			// The user id is the phone number saved under "phonNum"; an empty string is sent when
			// none is stored.
			params.put("userId",
					(String) SharedPreferencesUtil.getData(getActivity(),
							"phonNum", ""));
			params.put("babyId", String.valueOf(mPetId));
			params.put("babyName", getContent(mEditNickName));
			// "babyType" and "babyVarieties" are sent only when the shared map has non-empty
			// values for them.
			if (!TextUtils.isEmpty(Constan.petType.get("babyType"))) {
				params.put("babyType", Constan.petType.get("babyType"));
			}			
			params.put("babyGender", getContent(mPetSex));
			params.put("babyBirthday", birthTime);
			
			if (!TextUtils.isEmpty(Constan.petType.get("babyVarieties"))) {
				params.put("babyVarieties", Constan.petType.get("babyVarieties"));
			}						
			params.put("deadFlag", "1");
			params.put("weight", getContent(mPetWeight));
			// Health dates go back to timestamps, mirroring data2String on load.
			params.put("lastVaccine", string2TimeStamp(getContent(mPetVaccine)));
			params.put("lastOutInsect", string2TimeStamp(getContent(mPetDesinsectization)));
			params.put("lastInInsect", string2TimeStamp(getContent(mPetDesinsectizationInternal)));
			params.put("lastNeedle", string2TimeStamp(getContent(mPetInjection)));
			params.put("sterilization", getContent(mPetSterilisation));

			FormFile formfile = null;
			// The image part is attached only when a file was picked and still exists on disk.
			if (imageFile != null && imageFile.exists()) {
				formfile = new FormFile(imageFile.getName(), imageFile, "image",
						"application/octet-stream");
			}

			String url = Url.getBaseUrl() + "PetMedical/baby/saveMyBabys.do";
			if (isModify) {
				url = Url.getBaseUrl() + "PetMedical/baby/updateMyBabys.do";
			} else {
				url = Url.getBaseUrl() + "PetMedical/baby/saveMyBabys.do";
			}
			ElnPublicTool elnpublictool = new ElnPublicTool(getActivity());
			// getFileData blocks, which is why this runs off the main thread; an empty reply or a
			// "success" other than true leaves arg1 at 0.
			String result = elnpublictool.getFileData(url, params, formfile);
			Message upMsg = upHandler.obtainMessage();
			if (TextUtils.isEmpty(result)) {
				upMsg.arg1 = 0;
			} else {
				JSONObject resultObj = new JSONObject(result);
				if (resultObj != null) {
					boolean success = resultObj.optBoolean("success", false);
					if (success) {
						upMsg.arg1 = 1;
					} else {
						upMsg.arg1 = 0;
					}
				}
			}
			upHandler.sendMessage(upMsg);
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable reply or a failed request is reported as a failure too (arg1 0).
			upHandler.sendMessage(upHandler.obtainMessage());
		}
	}

	/**
	 * The Handler binds to the looper of the thread that builds the fragment, so the view updates
	 * below run there even though the upload runs on a pool thread.
	 */
	private Handler upHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (msg != null) {
				if (msg.arg1 == 1) {
					// On success the host is notified; on failure the commit button is made
					// clickable again so the user can retry.
					commitFlag = true;
					mAddPetListener.onGetCommiteResult(true);
					((MainActivity) getActivity()).hideKeyboard();
				} else if (msg.arg1 == 0) {
					commitFlag = false;
					showToast("提交失败");
					((MainActivity) getActivity()).head_commit_tv.setClickable(true);
				}
			}
		}
	};

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Entry point for the header commit: a user who is not logged in is sent to the login screen,
	 * otherwise the form is submitted.
	 */
	public void onAddUvet() {
		((MainActivity) getActivity()).hideKeyboard();
		if (!((MainActivity) getActivity()).islogin()) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			((MainActivity) getActivity())
					.replaceFragment(new LoginNewFragment());
		} else {
			// Checks apply only when adding: nickname, category, weight, age and sex must be
			// filled, and the category, age and sex labels must not still show their hint text.
			if (!isModify) {
				String nickName = mEditNickName.getText().toString();
				if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(getActivity(), "完善宠物姓名", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String petSort = mPetSort.getText().toString();
				if (TextUtils.isEmpty(petSort)
						|| getActivity().getResources()
								.getString(R.string.addpet_hint_sort_search)
								.equals(petSort)) {
					Toast.makeText(getActivity(), "请填写宠物种类",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String petWeight = mPetWeight.getText().toString();
				if (TextUtils.isEmpty(petWeight)) {
					Toast.makeText(getActivity(), "请填写宠物体重",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String petBirthMonth = mPetBirthMonth.getText().toString();
				if (TextUtils.isEmpty(petBirthMonth)
						|| getActivity()
								.getResources()
								.getString(R.string.addpet_hint_select_please)
								.equals(petBirthMonth)) {
					Toast.makeText(getActivity(), "请完善宠物年龄",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String petBirthSex = mPetSex.getText().toString();
				if (TextUtils.isEmpty(petBirthSex)
						|| getActivity()
								.getResources()
								.getString(R.string.addpet_hint_select_please)
								.equals(petBirthSex)) {
					Toast.makeText(getActivity(), "请完善宠物性别",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			((MainActivity) getActivity()).head_commit_tv.setClickable(false);
			if (mLoadingDialog == null) {
				mLoadingDialog = DialogUtil
						.createLoadingDialog(getActivity(), "正在提交，请稍后...");
				mLoadingDialog.show();
			} else {
				mLoadingDialog.show();
			}
			// Each call creates a new pool of five threads and submits a single upload task to it.
			ExecutorService executorService = Executors.newFixedThreadPool(5);
			executorService.submit(new UploadHeadImgThread());
		}
	}

	/**
	 * 获取输入框里面的内容
	 * 
	 * @param view
	 * @return
	 */
	public String getContent(View view) {
		return StringUtils.getViewData(view);
	}

	/**
	 * 选择头像后更换头像
	 * 
	 * @param file
	 * @param bitmap
	 */
	public void setPhoto(File file, Bitmap bitmap) {
		// The file is kept even when the avatar view does not exist yet, so the upload still
		// includes it.
		imgfile = file;
		if (mAvatar != null) {
			mAvatar.setImageBitmap(bitmap);
		}
	}
	/**
	 * 修改信息，初始化显示
	 */
	private void initShow(){
		if (mPetDetail!=null) {
			ImageLoader.getInstance().displayImage(mPetDetail.getBaby_headimg(), mAvatar);
			
			//名字昵称
			if (!TextUtils.isEmpty(mPetDetail.getBaby_name())) {
				mEditNickName.setText(mPetDetail.getBaby_name());
			}
			// A category from the shared map wins; the detail's varieties is shown only when the
			// map has none and the detail's name is non-empty.
			if (Constan.petType!=null&&!TextUtils.isEmpty(Constan.petType.get("varieties"))) {
				mPetSort.setText(Constan.petType.get("varieties"));
			}else if(!TextUtils.isEmpty(mPetDetail.getName())){
				//宠物类别
				mPetSort.setText(mPetDetail.getVarieties());	
			}			
			//宠物体重
			if (!TextUtils.isEmpty(mPetDetail.getWeight())) {
				mPetWeight.setText(mPetDetail.getWeight());
			}
			//宠物生日
			if (!TextUtils.isEmpty(mPetDetail.getBaby_birthday())) {
				mPetBirthMonth.setText(mPetDetail.getBaby_birthday());
			}		
			//宠物性别
			if (!TextUtils.isEmpty(mPetDetail.getBaby_gender())) {
				mPetSex.setText(mPetDetail.getBaby_gender());
			}		
			//宠物疫苗
			if (!TextUtils.isEmpty(mPetDetail.getLast_vaccine())) {
				// The value "未填写" keeps the view's default colour; any other value is shown in
				// grey like a picked date.
				if (!"未填写".equals(mPetDetail.getLast_vaccine())) {
					mPetVaccine.setTextColor(Color.parseColor("#aaaaaa"));
				}
				mPetVaccine.setText(mPetDetail.getLast_vaccine());
			}		
			//宠物体外驱虫
			if (!TextUtils.isEmpty(mPetDetail.getLast_out_insect())) {
				if (!"未填写".equals(mPetDetail.getLast_out_insect())) {
					mPetDesinsectization.setTextColor(Color.parseColor("#aaaaaa"));
				}
				mPetDesinsectization.setText(mPetDetail.getLast_out_insect());
			}
			//宠物体内驱虫
			if (!TextUtils.isEmpty(mPetDetail.getLast_in_insect())) {
				if (!"未填写".equals(mPetDetail.getLast_in_insect())) {
					mPetDesinsectizationInternal.setTextColor(Color.parseColor("#aaaaaa"));
				}
				mPetDesinsectizationInternal.setText(mPetDetail.getLast_in_insect());
			}
			//最后注射
			if (!TextUtils.isEmpty(mPetDetail.getLast_needle())) {
				mPetInjection.setText(mPetDetail.getLast_needle());
			}
			//绝育
			if (!TextUtils.isEmpty(mPetDetail.getSterilization())) {
				mPetSterilisation.setText(mPetDetail.getSterilization());
			}
		}
	}
	
	/**
	 * 将时间戳转换为时间
	 */
	private String data2String(String timestr) {
		// Null or empty input gives ""; "未知" and "未做" stay as they are; anything else goes through
		// StringUtils.getStrTime.
		if (!TextUtils.isEmpty(timestr)) {
			if (!"未知".equals(timestr)&&!"未做".equals(timestr)) {
				timestr = StringUtils.getStrTime(timestr);
			}
		} else {
			timestr = "";
		}
		return timestr;
	}

	/**
	 * 将日期转换为时间戳；"未知"和"未做"原样返回. Only real dates are converted, so these two words
	 * must match what the picker's special spans produce.
	 */
	private String string2TimeStamp(String timestr) {
		if (!"未知".equals(timestr) && !"未做".equals(timestr)) {
			timestr = StringUtils.date2TimeStamp(timestr, "yyyy-MM-dd");
		}
		return timestr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared breed map is cleared only when this fragment held a detail, so a map that
		// another screen filled survives an empty add screen being destroyed.
		if (mPetDetail != null) {
			mPetDetail = null;
			Constan.petType=null;
		}
	}
}
