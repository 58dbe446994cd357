/*
 * Lets the user choose a new password at the end of recovery and posts it with the phone number
 * passed in the "username" argument. The watcher enables next only for 6 to 20 characters that
 * pass isPassword, while the click handler checks isPassword alone and otherwise shows an inline
 * error. On an "ok" reply the callback saves the password locally, logs out any current session,
 * sets Constan.to to "resetPass" and opens the login screen; each other outcome shows the same
 * failure toast.
 */
package com.pelsatra.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：重置密码
 */
public class PassRetrieveNewFragment extends BaseFragment {
    /**
     * 忘记新密码
     */
    @ViewInject(R.id.retriev_new_pass_et)
    private EditText mPassEdit;
    /**
     * 忘记新密码下一步
     */
    @ViewInject(R.id.retriev_new_next_et)
    private Button mNextBtn;
    /**
     * Phone from the "username" argument, empty when that key is missing; it stays null without an
     * arguments bundle, and JSONObject.put then drops mobileNum from the body.
     */
    private String username;
    /**
     * Text captured on the click; the request sends it trimmed, while the callback saves it as
     * captured.
     */
    private String password;

    /**
     * Same bar flags as the first recovery step: back shown, right buttons invisible, commit,
     * bottom bar and active link gone.
     */
    public PassRetrieveNewFragment() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutId = R.layout.fragment_pass_retrieve_new;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must come before initView, which uses mPassEdit and mNextBtn.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        mPassEdit.requestFocus();
        mPassEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!TextUtils.isEmpty(s)) {
                    // Lengths outside 6 to 20 disable next; inside the range next is enabled only
                    // if isPassword accepts, and a rejected value leaves the button as it was.
                    // Example: 5 characters disable it, while 7 characters failing isPassword keep
                    // the state set by the previous keystroke.
                    if (s.length() < 6 || s.length() > 20) {
                        ((MainActivity) getActivity()).nextChange(mNextBtn, false);
                    } else {
                        if (StringUtils.isPassword(s.toString())) {
                            ((MainActivity) getActivity()).nextChange(mNextBtn, true);
                        }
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

    }

    @Override
    public void initData() {
        super.initData();
        // Only reads the phone handed to this screen; nothing else is loaded.
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            username = mBundle.getString("username", "");
        }
    }

    /**
     * The click checks only isPassword; the 6 to 20 length rule is applied by the watcher through
     * the button state, not here.
     */
    @OnClick(R.id.retriev_new_next_et)
    public void onNewPassClick(View view) {
        password = mPassEdit.getText().toString();
        if (StringUtils.isPassword(password)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mobileNum", username);
                obj.put("newPass", password.trim());
                // The base class's net sends the request, and its reply arrives in
                // getNextNetCallback.
                net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()
                                + "PetMedical/user/setNewPass.do",
                        new getNextNetCallback());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).onError(mPassEdit, "密码必须包含字母和数字",
                    true);
        }
    }

    private class getNextNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {

            if (null != jsonObj) {
                boolean success = jsonObj.optBoolean("success", false);
                String msg = jsonObj.optString("message", "");
                if (success) {
                    // Both success true and message "ok" are required; every other case, including
                    // a null body or transport failure, shows the same toast.
                    if ("ok".equals(msg)) {
                        showToast("设置成功，请登录");
                        // Saves the new password under "password" in shared preferences, as typed
                        // rather than trimmed.
                        SharedPreferencesUtil.saveData(getActivity(),
                                "password", password);
                        // Ends an existing session first so the login screen starts signed out.
                        if (((MainActivity) getActivity()).islogin()) {
                            ((MainActivity) getActivity()).logout();
                        }
                        // Set before the replacement, so the value is already in place when the
                        // login screen is shown.
                        Constan.to = "resetPass";
                        ((MainActivity) getActivity())
                                .replaceFragment(new LoginNewFragment());

                    } else {
                        showToast("设置密码失败");
                    }
                } else {
                    showToast("设置密码失败");
                }
            } else {
                showToast("设置密码失败");
            }
        }

        @Override
        public void afterFailure() {
            showToast("设置密码失败");
        }
    }
}
