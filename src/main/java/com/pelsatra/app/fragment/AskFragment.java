/*
 * Screen where a signed-in user writes a question about one of their pets and submits it, with an
 * optional photo and type label, as a free, targeted or follow-up question. Typing, pet selection
 * and a polling thread feed the shared handler, which enables the header commit button and shows
 * length hints. commit() guards against repeat taps and hands off to submitQuestion(), which runs
 * uploadQuestion() on a worker thread to send a multipart request. On success, takeIntent() stores
 * a Task locally and opens the chat screen. Pet names, selection index and the first-commit flag
 * live in static fields of Constan, shared with other screens.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.BaseActivity;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.activity.ShowBigImageActivity;
import com.pelsatra.app.application.ManagerApplication;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.entity.Pet;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.ui.widget.MyToast;
import com.pelsatra.app.util.CameraUtil;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DataChatHelper;
import com.pelsatra.app.util.ElnPublicTool;
import com.pelsatra.app.util.FormFile;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.Utils;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AskFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener{
	@ViewInject(R.id.ask)
	private RelativeLayout ask;
	@ViewInject(R.id.ask_et)
	private EditText ask_et;
	@ViewInject(R.id.ask_num_tv)
	private TextView ask_num_tv;
	@ViewInject(R.id.ask_pickvet_et)
	private Button ask_pickvet_et;
	@ViewInject(R.id.ask_pickvet_iv)
	private ImageView ask_pickvet_iv;
	@ViewInject(R.id.ask_pickvet_v)
	private View ask_pickvet_v;
	@ViewInject(R.id.input_text_tips)
	private LinearLayout input_text_tips;
	@ViewInject(R.id.views)
	private View views;
	@ViewInject(R.id.ask_perfect_info)
	private ImageView mAskVoice;
	@ViewInject(R.id.ask_perfect_camera)
	private ImageView mAskPhoto;
	@ViewInject(R.id.ask_perfect_type)

	private ImageView mAskTag;
	@ViewInject(R.id.ask_info_type)
	private TextView mAskInfoType;
	@ViewInject(R.id.ask_perfect_container)
	private LinearLayout mAskPerfectContainer;
	@ViewInject(R.id.ask_info_img)
	private ImageView mAskPic;
	private String doctorName;
	private PopupWindow showPopupWindow;
	private int mPopupWindowWidth;
	private int mPopupWindowHeight;
	/**
	 * Characters still needed to reach the five-character minimum; written by the text watcher and
	 * read when the handler shows the hint.
	 */
	protected int leftlength;
	private Dialog loadDialog;
	private AlertDialog mDialog;
	/**
	 * commit() only proceeds when this equals threadEndTime or the first-commit flag is set; both
	 * start at 0, so the first tap passes.
	 */
	private long threadStartTime;
	/**
	 * Set back to threadStartTime at the end of takeIntent(), which reopens the commit guard after
	 * a successful submit.
	 */
	protected long threadEndTime;
	private ArrayList<String> baby_nameList;
	private String mFilePath;
	private Uri mFileUri;
	/**
	 * Doctor id taken from the easemobId argument; it is sent as doctorPhone only for non-free
	 * categories.
	 */
	private String mDoctorId;
	private int questionId;
	private final String mPageName = "我的提问";
	/**
	 * Payment record id from the arguments; -1 means there is no payment, and the post-submit
	 * update in handler case 8 is skipped.
	 */
	private int payId;
	/**
	 * Defaults to the free category and is replaced by the questionCate argument; it selects the
	 * questionType label and whether a doctor is attached.
	 */
	private String mOrderCate = "free_question";
	private String easemobId;
	/**
	 * Runs on the thread that created the fragment, so the worker threads post codes in arg1 here
	 * instead of touching views. The codes are 0 for enough text, 2 for too short, 4 for empty, 5
	 * for over the limit, 7 for submit failed and 8 for paid-question update.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
				case 0:
					input_text_tips.setVisibility(View.GONE);
					((MainActivity)getActivity()).head_commit_tv.setClickable(true);
					((MainActivity)getActivity()).head_commit_tv.setBackgroundColor(getResources().getColor(R.color.fuchsia));
					break;
				case 1:
					setPetName();
					break;
				case 2:
					input_text_tips.setVisibility(View.VISIBLE);
					ask_num_tv.setText("" + leftlength);
					break;
				case 4:
					input_text_tips.setVisibility(View.VISIBLE);
					ask_num_tv.setText("5");
					break;
				case 5:
					MyToast.showTextToast(getActivity(), "字数超过限制", 1000).show();
					break;
				case 7:
					MyToast.showTextToast(getActivity(), "提问失败", 1000).show();
					closeLoadDialog();
					break;
				case 8:
				    // Finds the payment message by payId, marks it with code "2" and rewrites its
				    // text and sender. It links the message to the new questionId and saves it,
				    // then asks MainActivity to refresh its message centre.
				    MsgDao dao = new MsgDao(getContext_2());
				    MsgCenterBean payMessage = dao.queryMessage(null, payId);
				    if(payMessage != null) {
				    	payMessage.setCode("2");
				    	payMessage.setContent("您已支付本次提问，请等待"+ (TextUtils.isEmpty(payMessage.getFromName()) ? "" : payMessage.getFromName()) + "医生回复");
				    	payMessage.setFromName("优宠医生");
				    	payMessage.setMsgid(String.valueOf(questionId));
				    	dao.saveMessageList(payMessage);
				    }
					((MainActivity)getActivity()).onMsgCenterRefresh(payMessage);
				default:
					break;
			}
		};
	};

	/**
	 * The no-argument form builds the default title; the other form uses the doctor name in the
	 * title and keeps it for the chat task.
	 */
	public AskFragment() {
		initBase("");
	}

	public AskFragment(String doctorName) {
		this.doctorName = doctorName;
		initBase(doctorName);
	}

	/**
	 * Fills header and bottom-bar fields inherited from BaseFragment: back arrow, commit button
	 * shown, bottom tabs hidden, first tab highlighted.
	 */
	public void initBase(String title){
		if(!TextUtils.isEmpty(title)){
			this.title = "向" + title + "提问";
		}else{
			this.title="我要提问";
		}

		leftVisibility=View.VISIBLE;
		leftCityNameVisiable=View.GONE;
		leftCityImgVisiable=View.GONE;
		leftSpitVisibility=View.INVISIBLE;
		leftImg=R.drawable.back;

		right1Visibility=View.INVISIBLE;
		right1Img=R.drawable.add_white;

		right2Visibility=View.INVISIBLE;
		msgNum="1";
		
		commitVisibility=View.VISIBLE;
		bottomVisibility=View.GONE;
		uchongivImg=R.drawable.uchongselect;
		timerImg=R.drawable.timer_unselect;
		hospitalImg=R.drawable.hospital_unselect;
		myImg=R.drawable.myaccount_unselect;
		uchongtvcolor = R.color.blue;
		timertvcolor=R.color.black;
		hospitaltvcolor=R.color.black;
		mytvcolor=R.color.black;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// ViewUtils.inject binds the @ViewInject fields from the inflated view, so it must run
		// before initView and initData read them.
		layoutId=R.layout.fragment_ask;
		View view=super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initView();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// For a targeted or follow-up question, returning here after the chat screen has set the
		// "back" marker clears the marker and pops this screen too.
		if (!TextUtils.isEmpty(mOrderCate) && !"free_question".equals(mOrderCate) && "ChatActivity".equals(Maps.get("back"))) {
			Maps.remove("back");
			getActivity().onBackPressed();
		}
		MobclickAgent.onPageStart(mPageName);
		ask_et.requestFocus();
		Utils.showInputMethod(getContext_2(),ask_et);
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.log("ask onPause is enforced");
		MobclickAgent.onPageEnd(mPageName);
		((MainActivity) getActivity()).hideKeyboard(ask_et);
		((MainActivity)getActivity()).head_commit_tv.setClickable(true);
		((MainActivity)getActivity()).head_commit_tv.setBackgroundColor(getResources().getColor(R.color.fuchsia));
	}

	@Override
	public void initData() {
		super.initData();
		((MainActivity) getActivity()).hideKeyboard();
		// Allows the first commit() call through the duplicate-submit guard.
		Constan.isFirstCommit = true;
		// Lets onGlobalLayout watch the visible frame and detect when the keyboard opens or
		// closes.
		ask.getViewTreeObserver().addOnGlobalLayoutListener(this);
		((MainActivity)getActivity()).head_commit_tv.setClickable(false);
		((MainActivity)getActivity()).head_commit_tv.setBackgroundColor(getResources().getColor(R.color.grayfuchsia));
	   Bundle mBundle =getArguments();
       if(mBundle!=null){
    	   mOrderCate = mBundle.getString("questionCate", "free_question");
    	   easemobId = mBundle.getString("easemobId", "");
    	    payId = mBundle.getInt("payId", -1);
    	   if(!TextUtils.isEmpty(easemobId)){
    		   // Keeps only the second "_"-separated part, e.g. "doctor_123" becomes "123"; an id
    		   // without "_" is used as is.
    		   if(easemobId.contains("_")){
    			   String[] easemobIdSplit = easemobId.split("_");
    			   easemobId = easemobIdSplit[1];
    		   }
    		   mDoctorId = easemobId;
    	   }
       }

	   ((MainActivity) getActivity()).myPetNet();
		// While focused, the hint is moved into the view's tag and cleared; on blur it is restored
		// from the tag, which is only set once focus has been gained.
		ask_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (!hasFocus) {
					et.setHint(et.getTag().toString());
				} else {

					String hint = et.getHint().toString();

					et.setTag(hint);

					et.setHint("");
				}
			}
		});
		ask_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length rules: empty gives code 4 (hint shows 5), 1 to 4 chars gives code 2 with
				// 5 minus length (3 chars shows 2), 200 or more gives code 5, and anything else
				// gives code 0.
				Message msg1 = handler.obtainMessage();
				if (!TextUtils.isEmpty(s)) {
					if (s.length() < 5) {
						leftlength = 5 - s.length();
						msg1.arg1 = 2;
					} else if (s.length() >= 200) {
						msg1.arg1 = 5;
					} else {
						msg1.arg1 = 0;
					}
				}
				else{
					msg1.arg1 = 4;
				}
				handler.sendMessage(msg1);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Background poll, every 100 ms, until the pet label is no longer the add-pet placeholder
		// and the text is non-empty. It then posts code 0 once to enable the commit button; an
		// interrupt ends it without posting.
		new Thread() {
			public void run() {
				// 等待选好宠物并输入内容后再启用提交按钮
				while(((ask_pickvet_et.getText().equals("添加宠物")) || (ask_et.getText().length() == 0))){
					try {
						Thread.sleep(100);// 每次重新读取界面的值
					} catch (InterruptedException e) {
						return;
					}
				}
				Message msg1 = handler.obtainMessage();
				msg1.arg1= 0;
				handler.sendMessage(msg1);
			};
		}.start();
	}

	/**
	 * Picks the pet label in this order: Constan.petName, then the shared name list at
	 * currentLVPosition, then the placeholder with an add icon that opens QuickAddPetFragment.
	 */
	private void setPetName() {
		if (Constan.petName != null) {
			ask_pickvet_et.setText(Constan.petName);
			ask_pickvet_iv.setImageResource(R.drawable.arrow_down_black);
			ask_pickvet_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click_ask(v);
				}
			});
		} else if(Constan.baby_nameList != null && Constan.baby_nameList.size() > 0){
			if (Constan.baby_nameList.size() > Constan.currentLVPosition) {
				String babyName = Constan.baby_nameList.get(Constan.currentLVPosition);
				// If the index lands on the placeholder appended by click_ask, the previous real
				// name is shown, e.g. ["A","B",placeholder] at index 2 shows "B".
				if ("添加宠物".equals(babyName) && Constan.currentLVPosition > 0) {
					babyName = Constan.baby_nameList.get(Constan.currentLVPosition - 1);
				}
				if(ask_pickvet_et != null) {
					ask_pickvet_et.setText(babyName);
				}
			} else {
				if(ask_pickvet_et != null) {
					if (Constan.baby_nameList.size() == 0) {
						ask_pickvet_et.setText("添加宠物");
					} else if (Constan.baby_nameList.size() > 0) {
						// An index past the end falls back to the last name and is clamped to it,
						// e.g. size 2 at index 5 shows entry 1 and sets the index to 1.
						ask_pickvet_et.setText(Constan.baby_nameList.get(Constan.baby_nameList.size() - 1));
						Constan.currentLVPosition = Constan.baby_nameList.size() - 1;
					} else {
						ask_pickvet_et.setText("添加宠物");
					}
				}
			}
			ask_pickvet_iv.setImageResource(R.drawable.arrow_down_black);

			ask_pickvet_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click_ask(v);
				}
			});
		}else{
			ask_pickvet_et.setText("添加宠物");
			ask_pickvet_iv.setImageResource(R.drawable.add_gray);
			ask_pickvet_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).replaceFragment(new QuickAddPetFragment());
				}
			});
		}
	}


	@Override
	public void afterItemClick() {
		super.afterItemClick();
		// Choosing the placeholder entry from the pet popup goes straight to adding a pet.
		if(ask_pickvet_et.getText().equals("添加宠物")){
			((MainActivity)getActivity()).replaceFragment(new QuickAddPetFragment());
		}
	}
	@OnClick({R.id.ask_perfect_info, R.id.ask_perfect_camera, R.id.ask_perfect_type, R.id.ask_info_img})
	public void askPerfectInfo(View view){
		switch(view.getId()){
			case R.id.ask_perfect_info:
				// mAskVoice is marked selected by onGlobalLayout while the keyboard is open, so
				// this button hides the keyboard when open and shows it when closed.
				if(mAskVoice.isSelected()){
					Utils.hideInputMethod(getActivity(),ask_et);
				}else{
					ask_et.requestFocus();
					Utils.showInputMethod(getActivity(),ask_et);
				}
				break;
			case R.id.ask_perfect_camera: // 拍照
				((MainActivity) getActivity()).hideKeyboard(ask_et);
				// Photo selection is started from the activity; only setPhoto(Uri, Bitmap) records
				// the path that uploadQuestion later sends.
				CameraUtil.openPhotoSelect(getActivity());
				break;
			case R.id.ask_perfect_type: // 问题类型
				showTypeSelect(view);
				break;
			case R.id.ask_info_img: // 查看图片
				// Preview opens only after a Uri-based photo was set; the viewer is given a file
				// Uri rebuilt from mFilePath.
				if(mFileUri!=null){
					Intent intent=new Intent(getActivity(), ShowBigImageActivity.class);
					intent.putExtra("uri", Uri.fromFile(new File(mFilePath)));
					getActivity().startActivity(intent);
				}
				break;
		}
	}
	/**
	 * The popup's left edge is set half a popup width right of the container's centre, and its top
	 * one popup height above the container. Example: container at x=0, width 1080, popup 345 wide
	 * gives x = 540 + 172 = 712.
	 */
	private void showTypeSelect(View v){
		showPop();
			int[] location=new int[2];
			mAskPerfectContainer.getLocationOnScreen(location);
			showPopupWindow.showAtLocation(mAskPerfectContainer, Gravity.NO_GRAVITY, location[0]+mAskPerfectContainer.getWidth()/2+mPopupWindowWidth/2, location[1]-mPopupWindowHeight);
	}
	/**
	 * Acts as a toggle: the first call only builds the popup, and later calls dismiss it.
	 * showTypeSelect then shows it again, and the item listener relies on the dismiss.
	 */
	private void showPop(){
		if(showPopupWindow!=null){
			showPopupWindow.dismiss();
		}else{
			buildTypePopup();
		}
	}
	private void buildTypePopup(){
			View popupView=LayoutInflater.from(getActivity()).inflate(R.layout.popup_show_type, null);
			TextView mPopInfo=(TextView)popupView.findViewById(R.id.pop_info);
			TextView mPopCamera=(TextView)popupView.findViewById(R.id.pop_camera);
			TextView mPopType=(TextView)popupView.findViewById(R.id.pop_type);
			mPopInfo.setOnClickListener(typeSelectListener);
			mPopCamera.setOnClickListener(typeSelectListener);
			mPopType.setOnClickListener(typeSelectListener);
			// Sized from the stored screen size, e.g. 1080x1920 gives 345 by 384 pixels; the size
			// is read back for positioning.
			showPopupWindow=new PopupWindow(popupView, Constan.mScreenWidth/3-15, Constan.mScreenHeight/5);
			mPopupWindowWidth=showPopupWindow.getWidth();
			mPopupWindowHeight=showPopupWindow.getHeight();
			showPopupWindow.setFocusable(true);
			showPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, as is usual for PopupWindow, an outside touch
		// dismisses it.
		showPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private View.OnClickListener typeSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped item's text becomes the question type shown under the input and sent as
			// questionCate.
			String type = ((TextView) v).getText().toString();
			mAskInfoType.setVisibility(View.VISIBLE);
			mAskInfoType.setText(type);
			showPop();
			mAskTag.setSelected(true);
		}
	};
	public void click_ask(View v) {
		switch (v.getId()) {
			case R.id.ask_pickvet_v:		//	设置pop窗口onclick
				// The local list is the same object as the shared static list, so the placeholder
				// appended here also appears there, at most once.
				if (Constan.baby_nameList != null) {
					baby_nameList = (ArrayList<String>) Constan.baby_nameList;
				} else {
					baby_nameList = new ArrayList<String>();
				}
				if (!baby_nameList.contains("添加宠物")) {
					baby_nameList.add("添加宠物");
				}
				pop(ask_pickvet_et, R.layout.popone_layout, R.id.popone_lv, baby_nameList, null, getActivity());
				break;
			default:
				break;
		}
	}
	/**
	 提交问题
	 */
	public void commit() {
		if(!((MainActivity)getActivity()).islogin()){
			Constan.from = "Ask";
			((MainActivity) getActivity()).replaceFragment(new LoginNewFragment());
		}else{
			// Blocks a second submit while one is in flight. threadStartTime moves ahead of
			// threadEndTime, and the first-commit flag stays false until takeIntent,
			// closeLoadDialog or a cancelled load dialog restores one of them.
			if(threadStartTime == threadEndTime || Constan.isFirstCommit){
				// Under five characters only shows the reminder dialog and leaves the guard state
				// unchanged.
				if (ask_et.getText().toString().length() < 5) {
					showAlert();
				} else {
					threadStartTime = System.currentTimeMillis();
					Constan.isFirstCommit = false;
					submitQuestion();
				}
			}
		}
	}

	private void submitQuestion() {
		// Without any pet, the guard flag is reset so the user can try again after adding one.
		if(Constan.petList != null && Constan.petList.size() > 0){
			showLoadDialog("正在提交，请稍后...");
			// The upload runs off the main thread; results come back through handler codes or
			// takeIntent().
			ExecutorService executorService = Executors.newFixedThreadPool(5);// 五个线程的线程池
			executorService.submit(new Thread(new Runnable() {

				@Override
				public void run() {
					uploadQuestion();
				}
			}));
		}else{
			Constan.isFirstCommit = true;
			Toast.makeText(getActivity(), "请添加宠物", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	private void uploadQuestion() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("userId", (String) SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			// The index can equal the pet count when the appended placeholder was chosen; it is
			// stepped back to the last pet, e.g. 2 pets at index 2 uses index 1.
			if (Constan.currentLVPosition == Constan.petList.size()){
				Constan.currentLVPosition--;
			}
			params.put("babyId", "" + Constan.petList.get(Constan.currentLVPosition).getPetid());
			params.put("city", Constan.myLocation);
			params.put("questionContent", ask_et.getText().toString());
			String askType = "";
			if(!TextUtils.isEmpty(mAskInfoType.getText())){
				askType = mAskInfoType.getText().toString();
			}
			// Label follows the category: ask_question gives targeted, re_question gives
			// follow-up, and anything else keeps the free label.
			String questionTypeLabel = "免费提问";
			if("ask_question".equals(mOrderCate)){
				questionTypeLabel = "针对提问";
			}else if("re_question".equals(mOrderCate)){
				questionTypeLabel = "复诊";
			}
			params.put("questionType", questionTypeLabel);
			params.put("questionCate", askType);
			if(!TextUtils.isEmpty(mOrderCate) && !"free_question".equals(mOrderCate)){
				params.put("doctorPhone", mDoctorId);
			}
			
			params.put("latitude", String.valueOf(ManagerApplication.HeaderArg.Lat));
			params.put("longitude", String.valueOf(ManagerApplication.HeaderArg.Lon));
		} catch (Exception e) {
			e.printStackTrace();
			Utils.log("update exception:" + e.toString());
		}
		FormFile formfile = null;
		File mTempFile = null;
		// A chosen photo is compressed to a timestamped file under external storage and attached
		// as the "files" part; no photo sends a null form file.
		if (!TextUtils.isEmpty(mFilePath)) {
			// 压缩图片后再上传
			mTempFile = CameraUtil.comPressToFile(mFilePath,Environment.getExternalStorageDirectory() + File.separator + "uchong" + File.separator  + System.currentTimeMillis() + ".jpg",300);
			if(mTempFile != null && mTempFile.exists()){
				formfile = new FormFile(mTempFile.getName(), mTempFile, "files", "application/octet-stream");
			}
		}
		ElnPublicTool elnpublictool = new ElnPublicTool(getActivity());
		try {
			String result = elnpublictool.getFileData(Url.getBaseUrl()+"PetMedical/question/insertQuestion.do", params, formfile);
			// An empty response, a false "success" or an exception all post code 7, which toasts a
			// failure and closes the loading dialog.
			if(TextUtils.isEmpty(result)){
				Message msg = handler.obtainMessage();
				msg.arg1 = 7;
				handler.sendMessage(msg);
				return;
			}
			JSONObject resultObj = new JSONObject(result);
			if (resultObj == null)
				return;
			boolean isSuccess = resultObj.optBoolean("success", false);
			if (!isSuccess) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 7;
				handler.sendMessage(msg);
				return;
			} else {
				String data = resultObj.optString("data", "");
				// Only a "data" object with a questionId other than -1 leads to the payment update
				// and the jump to chat.
				if (!TextUtils.isEmpty(data)) {
					JSONObject dataObj = resultObj.optJSONObject("data");
					if(dataObj == null)
						return;
					questionId = dataObj.optInt("questionId", -1);
					if(-1 == questionId)
						return;
					if(-1 != payId) {
						Message msg = handler.obtainMessage();
						msg.arg1 = 8;
						handler.sendMessage(msg);
					}
					takeIntent(questionId);
				}
			}
		} catch (Exception e) {
			Utils.log("ask commit exception caught:" + e.toString());
			Message msg = handler.obtainMessage();
			msg.arg1 = 7;
			handler.sendMessage(msg);
		}finally{
			// The compressed copy is deleted after the request unless its path is the same as the
			// original photo's path.
			if(mTempFile != null && mTempFile.exists()){
				try{
					if (!(mTempFile.getPath().equals(CameraUtil.getPath(getActivity(), mFileUri)))) {
						mTempFile.delete();
					}
				}catch(Exception e){
					Utils.log("file delete failed :" + e.toString());
				}
			}
		}
	}
    private void showAlert(){
    	View alert_view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_ask, null);
    	alert_view.findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
    	// The dialog's content is replaced after show(), once its window exists, and widened to
    	// 80% of the screen, e.g. 864 px on a 1080 px screen.
    	mDialog = new AlertDialog.Builder(getActivity()).setCancelable(true).create();
    	mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		Window mWindow = mDialog.getWindow();
		mWindow.setContentView(alert_view);
		WindowManager.LayoutParams lp = mWindow.getAttributes();// 获取对话框当前的参数值
		lp.width = (int) (Constan.mScreenWidth * 0.8);
		mWindow.setAttributes(lp);
    }
	public void closeDialog() {
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.cancel();
			mDialog.dismiss();
		}
	}
	@SuppressLint("InflateParams")
	public void showLoadDialog(String msg) {
		// Built once and reused while it exists. Cancelling it resets the first-commit flag, so a
		// new submit is allowed even if the upload is still running.
		if (loadDialog == null) {
			loadDialog = new Dialog(getActivity(), R.style.CustomProgressDialog);
			loadDialog.setContentView(R.layout.progress_dialog_customprogressdialog);
			loadDialog.setCancelable(true); // 可以取消
			loadDialog.setCanceledOnTouchOutside(false); // 点击外面不让取消
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Constan.isFirstCommit = true;
				}
			});
			ImageView notice_icon = (ImageView) loadDialog.getWindow().findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) notice_icon.getBackground();
			animationDrawable.start();
		}
		TextView notice_msg = (TextView) loadDialog.getWindow().findViewById(R.id.id_tv_loadingmsg);
		notice_msg.setText(msg);
		try{
			loadDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void closeLoadDialog() {
		// Resets the guard flag, and clears the reference so the next showLoadDialog builds a
		// fresh dialog.
		Constan.isFirstCommit = true;
		if (loadDialog != null) {
			try{
				loadDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			loadDialog = null;
		}
	}
	/**
	 * Only shows the preview; unlike the Uri form, it records no path, so no image is uploaded
	 * from it.
	 */
	public void setPhoto(File file, Bitmap bitmap) {
		if(mAskPic!=null){
			mAskPic.setVisibility(View.VISIBLE);
			mAskPic.setImageBitmap(bitmap);
		}
		mAskPhoto.setSelected(true);
	}
	public void setPhoto(Uri uri, Bitmap bitmap) {
		// Both the Uri and its resolved file path are kept: the path for upload and preview, the
		// Uri for comparison when deleting the temporary file.
		mFileUri=uri;
		mFilePath = CameraUtil.getPath(getContext_2(),uri);
		if(mAskPic!=null){
			mAskPic.setVisibility(View.VISIBLE);
			mAskPic.setImageBitmap(bitmap);
		}
		mAskPhoto.setSelected(true);
	}
	/**
	 * Called on the upload thread with the server's questionId. It remembers the chosen pet name
	 * and task id, builds a Task from the pet at currentLVPosition and saves it in the local
	 * database, then opens the chat screen with that task.
	 */
	public void takeIntent(int id) {
		Constan.petName = ask_pickvet_et.getText().toString();
		SharedPreferencesUtil.saveData(getActivity(), "task_id", id);
		

		Task task = new Task();//创建任务
		Pet pet = new Pet();
        pet.setPetid(Constan.petList.get(Constan.currentLVPosition).getPetid());
		pet.setName(ask_pickvet_et.getText().toString());
		pet.setType(Constan.petList.get(Constan.currentLVPosition).getType());
		pet.setAge(Constan.petList.get(Constan.currentLVPosition).getAge());
		pet.setSex(Constan.petList.get(Constan.currentLVPosition).getSex());
		
		task.setTask_id(id);
		task.setPet(pet);
		task.setQuestion_content(ask_et.getText().toString()); //问题字符串
		task.setCreate_time(System.currentTimeMillis() + "");
		task.setFlag("1");
		String askType = "";
		if(!TextUtils.isEmpty(mAskInfoType.getText())){
			askType = mAskInfoType.getText().toString();
		}
		task.setQuestionType(askType);
		task.setQuestionCate(mOrderCate);
		// Targeted and follow-up questions are tied to the doctor's chat id, built from the
		// "doctor_" prefix and easemobId, and the question text is imported into that chat.
		if("ask_question".equals(mOrderCate) || "re_question".equals(mOrderCate)){
			task.setDoctor_id(StringUtils.getString("doctor_", easemobId));
			task.setReceive(true);
			task.setDoctor_name(doctorName);
			DataChatHelper.importEMmessage(ask_et.getText().toString(), StringUtils.getString("doctor_", easemobId), (String) SharedPreferencesUtil.getData(getActivity(), "easemob_name", ""), id);
		}
		//插入问题
		DbUtils db = DbUtils.create(getActivity(), getActivity().getFilesDir()+"/uchong/", "uchong.db");
		// The database is closed in the finally block, so a failed save still releases it; save
		// errors are only printed.
		db.configAllowTransaction(true);
	    db.configDebug(true);
	    try{
	    	db.saveBindingId(task);
	    }catch(DbException e){
			e.printStackTrace();
		}finally{
			db.close();
		}
	    
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("task", task);
	    if(!TextUtils.isEmpty(mFilePath)){
	    	bundle.putString("task_img_path", mFilePath);
	    }
		//转去聊天页面
		Constan.fromToChat = "uChong";
		// Closing the load dialog also resets the first-commit flag before the chat screen starts.
		closeLoadDialog();
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtras(bundle);
		((BaseActivity) getActivity()).unregistReceiver();
		startActivity(intent);
		// Makes the start and end times equal again, so a later commit() call passes the guard.
		threadEndTime = threadStartTime;

	}
	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		ask.getWindowVisibleDisplayFrame(r);
		int screenHeight = ask.getRootView().getHeight();
		// A hidden area over 100 px is taken as the keyboard being open, e.g. root 1920 with
		// visible frame 0 to 1100 gives 820; the button state and the views block follow it.
		int heightDifference = screenHeight - (r.bottom - r.top);
		if(heightDifference>100){
			mAskVoice.setSelected(true);
			views.setVisibility(View.GONE);
        }else{
			mAskVoice.setSelected(false);
            views.setVisibility(View.VISIBLE);
        }
    
	}
}
