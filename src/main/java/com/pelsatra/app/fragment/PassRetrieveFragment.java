/*
 * Runs the first step of password recovery: the user types a phone number and the text of a
 * captcha image, and the next button moves on once the server accepts the code. onCreateView
 * injects the views, initView wires the watchers, and initData starts a background thread that
 * downloads the image bytes, which the handler turns into a bitmap on the thread that built the
 * fragment. Tapping next stores the trimmed phone in phoneNum and the upper-cased code in mVerify,
 * posts the code and makes the button unclickable. The callback frees the button, then either
 * opens PassRetrieveConfirmFragment with the phone as "username" or shows the server message and
 * loads a new image.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.ByteUtil;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.ImageUtils;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：找回密码第一步
 */
public class PassRetrieveFragment extends BaseFragment implements
        View.OnFocusChangeListener {
	/**手机号*/
    @ViewInject(R.id.retrieve_phone_et)
    private EditText mRetrieNum;
    /**验证码*/
    @ViewInject(R.id.retrieve_authcode_et)
    private EditText mRetrieVerifyEdit;
    /**验证码图片*/
    @ViewInject(R.id.retrieve_verify_img)
    private ImageView mRetrieVerifyImg;
    /**下一步*/
    @ViewInject(R.id.retrieve_next_btn)
    private Button mRetrieBtn;
    /**
     * Trimmed, upper-cased captcha text from the last next tap; the "next" branch of reqNet reads
     * it, and only onRetriveClick calls that branch, after setting it.
     */
    private String mVerify;
    /**
     * Last decoded captcha image; it is kept between downloads, so a null or zero-length download
     * leaves the previous image on screen.
     */
    private Bitmap mBitmap;
    /**
     * Trimmed phone from the last next tap, passed on as the "username" argument when the captcha
     * passes; the local of the same name in checkNext shadows it.
     */
    private String phoneNum;
    /**
     * Sets the inherited title-bar flags: back button shown, right buttons invisible but still
     * taking space, commit button, bottom bar and active link removed from layout.
     */
    public PassRetrieveFragment() {
        /**左边按钮是否显示*/
        this.leftVisibility = View.VISIBLE;
        /**左边按钮背景图*/
        this.leftImg = R.drawable.back;
        /**左边分割线是否显示*/
        this.leftSpitVisibility = View.GONE;
        /**标题文字*/
        this.title = "找回密码";
        /**画布右边按钮是否显示 8:不显示 0,4*/
        this.right1Visibility = View.INVISIBLE;
        /**画布右边按钮背景*/
        this.right1Img = R.drawable.set;
        this.right2Visibility = View.INVISIBLE;
        /**未读信息变量*/
        this.msgNum = "1";
        /**发送表单按钮*/
        this.commitVisibility = View.GONE;
        /**底部栏是否显示*/
        this.bottomVisibility = View.GONE;
        this.mActiveLinkVisiable = View.GONE;
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment; the download thread posts bytes here because only that thread sets the image
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 显示后台线程下载的验证码图片
            byte[] mData = msg.getData().getByteArray("data");
            // A null or zero-length array skips decoding; if mBitmap is still null after that,
            // nothing is shown.
            if (null != mData && mData.length > 0) {
                mBitmap = ImageUtils.getBitmapFromByte(mData);
            }
            if (mBitmap != null) {
                mRetrieVerifyImg.setImageBitmap(mBitmap);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before super.onCreateView so the base class sees this screen's layout when it
        // builds the view.
        layoutId = R.layout.fragment_pass_retrieve;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection fills the @ViewInject fields and binds @OnClick; initView and initData
        // dereference those fields, so they must run after it.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        // The phone field starts with focus; its focus listener checks the number when focus
        // leaves it.
        mRetrieNum.requestFocus();
        mRetrieNum.setOnFocusChangeListener(this);
        mRetrieNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Exactly 11 characters hand off to checkNext for full validation; any other
                    // non-empty length disables next. Clearing the field to empty skips both, so
                    // the button keeps its last state.
                    if(11!=s.length()){
                        ((MainActivity) getActivity()).nextChange(mRetrieBtn,
                                false);
                    }else{
                        checkNext();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRetrieVerifyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                     // Four or more characters hand off to checkNext, which also checks the phone;
                     // fewer disable next. An emptied field again leaves the button as it was.
                     if(s.length()>=4){
                         checkNext();
                     }else{
                         ((MainActivity) getActivity()).nextChange(mRetrieBtn,
                                 false);
                     }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the image requests a fresh one through the same "init" path used on start.
        mRetrieVerifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqNet("PetMedical/user/getVerifyImage.do", "init");
            }
        });

    }
    @Override
    public void initData() {

        super.initData();
        // Loads the first captcha as soon as the view exists.
        reqNet("PetMedical/user/getVerifyImage.do", "init");
    }

    /**
     * Shows an error on the first empty field, phone before code, and sends nothing in that case.
     */
    @OnClick(R.id.retrieve_next_btn)
    @SuppressLint("DefaultLocale")
    public void onRetriveClick(View view) {
        String phone = mRetrieNum.getText().toString();
        String verify = mRetrieVerifyEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ((MainActivity) getActivity()).onError(mRetrieNum, "请输入手机号",
                    true);
        } else {
            phoneNum = phone.trim();
            if (TextUtils.isEmpty(verify)) {
                ((MainActivity) getActivity()).onError(mRetrieVerifyEdit, "请输入验证码",
                        true);
            } else {
                // Example: typing " ab12 " stores and sends "AB12".
                mVerify = verify.trim().toUpperCase();
                reqNet("PetMedical/user/checkImageCode.do", "next");
                // The button stays unclickable until the callback answers, so repeated taps don't
                // send more checks while one is pending.
                mRetrieBtn.setClickable(false);
            }
        }

    }

    /**
     * Dispatches by tag: "init" downloads the captcha on a new thread and posts the bytes to
     * handler, "next" posts mobileIMEI and imageCode through the base class's net with
     * getRetrieNetCallback. Any other tag does nothing. Both requests carry the value of
     * Constan.imei as mobileIMEI.
     */
    private void reqNet(final String url, final String tag) {
        try {
            if ("init".equals(tag)) {
                // getDrawByteArray returns the bytes directly, so the call runs off the UI thread;
                // each refresh starts a new thread and earlier ones are not cancelled.
                Thread mThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        byte[] mData;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("mobileIMEI", Constan.imei);
                            mData = ByteUtil.getDrawByteArray(Url.getBaseUrl()
                                    + url, obj);
                            Bundle mBundle = new Bundle();
                            mBundle.putByteArray("data", mData);
                            // obtainMessage takes a pooled Message already targeted at handler;
                            // the bytes go under "data", the key handleMessage reads.
                            Message msg = handler.obtainMessage();
                            msg.setData(mBundle);
                            handler.sendMessage(msg);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
                mThread.start();
            } else if ("next".equals(tag)) {
                JSONObject obj = new JSONObject();
                obj.put("mobileIMEI", Constan.imei);
                // imageCode is the same value held in mVerify, already upper-cased by
                // onRetriveClick.
                obj.put("imageCode", mVerify.toUpperCase());
                NetCallbackI netCallbackI = new getRetrieNetCallback();
                net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl() + url, netCallbackI);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the captcha check reply; both the parse path and the failure path make the next
     * button clickable again.
     */
    private class getRetrieNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {
            // Freed before any test, so every reply, including a null body, releases the button.
            mRetrieBtn.setClickable(true);
            if (jsonObj != null) {
                boolean result = jsonObj.optBoolean("success", false);
                String message = jsonObj.optString("message", "");
                if (result) {
                    // success true is not enough: the message must also be exactly "ok", otherwise
                    // nothing happens and the user stays here.
                    if ("ok".equals(message)) {
                        PassRetrieveConfirmFragment fragment = new PassRetrieveConfirmFragment();
                        Bundle mBundle = new Bundle();
                        // The phone travels to the confirm screen under "username".
                        mBundle.putString("username", phoneNum);
                        fragment.setArguments(mBundle);
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    }
                } else {
                    // A rejected code shows the server message, or a default when it is empty, and
                    // loads a new image for the next attempt.
                    showToast(TextUtils.isEmpty(message) ? "验证失败" : message);
                    reqNet("PetMedical/user/getVerifyImage.do", "init");
                }
            }
        }

        @Override
        public void afterFailure() {
            // A transport failure keeps the current image and only frees the button.
            showToast("验证失败");
            mRetrieBtn.setClickable(true);
        }
    }



    /**
     * Sets next from both fields: a phone failing isMobile shows an inline error and disables it,
     * an empty code disables it, and a trimmed code of four or more characters enables it. An
     * empty phone leaves the button untouched. Example: " ab " passes the watcher's length test
     * with 4 characters but trims to 2, so next stays disabled.
     */
    private void checkNext() {
        String phoneNum = mRetrieNum.getText().toString();
        String phoneVerify = mRetrieVerifyEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNum)) {
            if(!StringUtils.isMobile(phoneNum.trim())){
                ((MainActivity) getActivity()).onError(mRetrieNum, "请正确输入手机号",
                        false);
                ((MainActivity) getActivity()).nextChange(mRetrieBtn,false);
            }else if (TextUtils.isEmpty(phoneVerify)){
                ((MainActivity) getActivity()).nextChange(mRetrieBtn,
                        false);
            }else if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(phoneVerify) && phoneVerify.trim().length()>=4) {
                ((MainActivity) getActivity()).nextChange(mRetrieBtn, true);
            }else{
                ((MainActivity) getActivity()).nextChange(mRetrieBtn,
                        false);
            }
        }

    }


    /**
     * Acts only when a field loses focus and checks just that field, passing false to onError for
     * an empty phone, a phone failing isMobile, an empty code or a code failing isVerifyCode.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.retrieve_phone_et:
                    String username = mRetrieNum.getText().toString();
                    if (!TextUtils.isEmpty(username)) {
                        // Unlike checkNext, the raw text is tested here without trimming.
                        if (!StringUtils.isMobile(username)) {
                            ((MainActivity) getActivity()).onError(mRetrieNum,
                                    "请正确输入手机号", false);
                        }
                    } else {
                        ((MainActivity) getActivity()).onError(mRetrieNum,
                                "请输入手机号", false);

                    }
                    break;
                case R.id.retrieve_authcode_et:
                    String verify = mRetrieVerifyEdit.getText().toString();
                    if (!TextUtils.isEmpty(verify)) {
                        if (!StringUtils.isVerifyCode(verify)) {
                            ((MainActivity) getActivity()).onError(
                                    mRetrieVerifyEdit, "验证码错误", false);
                        }
                    } else {
                        ((MainActivity) getActivity()).onError(
                                mRetrieVerifyEdit, "请输入验证码", false);

                    }
                    break;
                default:
                    break;
            }
        }

    }

}
