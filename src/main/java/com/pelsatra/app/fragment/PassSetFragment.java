/*
 * Sets a new login password from a password field and a confirmation field, sending it with the
 * phone number saved in shared preferences under "phonNum". Both watchers make the other field
 * touch-focusable again and, for 6 to 20 characters, let checkNext decide next from the first
 * field alone. The click checks, in order, empty password, empty confirmation, isPassword on each,
 * then equality; each failure shows an error and makes the opposite field unfocusable. The
 * callback records the outcome under "passReseted" and opens either the login screen, after
 * logging out any session, or UchongFragment.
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
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：设置登录新密码
 */
public class PassSetFragment extends BaseFragment implements View.OnFocusChangeListener {
    /**密码*/
    @ViewInject(R.id.pass_set_et)
    private EditText mPassEdit;
    /**确认密码*/
    @ViewInject(R.id.pass_confirm_et)
    private EditText mPassConfirmEdit;
    /**下一步*/
    @ViewInject(R.id.pass_confirmt_btn)
    private Button mNextBtn;
    /**
     * Trimmed password from the last accepted click, the value sent as newPass.
     */
    private String mPassword;
    public PassSetFragment() {
        /**左边按钮是否显示*/
        this.leftVisibility = View.VISIBLE;
        /**左边按钮背景图*/
        this.leftImg = R.drawable.back;
        /**左边分割线是否显示*/
        this.leftSpitVisibility = View.GONE;
        /**标题文字*/
        this.title = "设置密码";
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
        layoutId = R.layout.fragment_pass_set;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        // Only this field registers the focus listener in initView.
        mPassEdit.setOnFocusChangeListener(this);
        mPassEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An error on this field locks the other one until this one is edited.
                mPassConfirmEdit.setFocusableInTouchMode(true);
                if (!TextUtils.isEmpty(s)) {
                    // Empty text leaves the button as it is and lengths outside 6 to 20 disable
                    // it; inside the range checkNext judges only the first field, so a valid first
                    // password enables next even when the two differ, and equality is left to the
                    // click.
                    if (s.length() < 6 || s.length() > 20) {
                        ((MainActivity) getActivity()).nextChange(mNextBtn, false);
                    } else {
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
        mPassConfirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirror of the first watcher: editing the confirmation lifts the lock an error
                // placed on the password field.
                mPassEdit.setFocusableInTouchMode(true);
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() < 6 || s.length() > 20) {
                        ((MainActivity) getActivity()).nextChange(mNextBtn, false);
                    } else {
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
    }


    @OnClick(R.id.pass_confirmt_btn)
    public void onPassSet(View view) {
        String password = mPassEdit.getText().toString();
        String confirmPass = mPassConfirmEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ((MainActivity) getActivity()).onError(mPassEdit, "请设置密码",
                    true);
            // setFocusable(false) also clears touch-mode focusability;
            // setFocusableInTouchMode(true) in the watchers turns both back on.
            mPassConfirmEdit.setFocusable(false);
        } else if (TextUtils.isEmpty(confirmPass)) {
            ((MainActivity) getActivity()).onError(mPassConfirmEdit,
                    "请输入确认密码", true);
            mPassEdit.setFocusable(false);
        }else if (!TextUtils.isEmpty(password)) {
            if (!StringUtils.isPassword(password)) {
                ((MainActivity) getActivity()).onError(mPassEdit,
                        "密码由字母和数字组合", true);
                mPassConfirmEdit.setFocusable(false);
            } else if (!StringUtils.isPassword(confirmPass)) {
                ((MainActivity) getActivity()).onError(mPassConfirmEdit,
                        "确认密码由字母和数字组合", true);
                mPassEdit.setFocusable(false);
            } else if (!password.equals(confirmPass)) {
                ((MainActivity) getActivity()).onError(mPassConfirmEdit,
                        "前后密码不一致", true);
                mPassEdit.setFocusable(false);
            } else {
                mPassword = password.trim();
                JSONObject obj = new JSONObject();
                try {
                    // The phone comes from shared preferences under "phonNum", defaulting to an
                    // empty string, not from fragment arguments.
                    obj.put("mobileNum",(String)SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
                    obj.put("newPass",mPassword);
                    net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+ "PetMedical/user/setNewPass.do",
                            new getNextNetCallback());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }



    /**
     * Runs whenever focus changes, gained or lost, since hasFocus is not checked. For the password
     * field, non-empty text failing isPassword after trimming shows an error and locks the
     * confirmation; for the confirm field both must be non-empty, then format and trimmed equality
     * are checked.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String password = mPassEdit.getText().toString();
        switch (v.getId()) {
            case R.id.pass_set_et:
                if (!TextUtils.isEmpty(password)) {
                    if (!StringUtils.isPassword(password.trim())) {
                        ((MainActivity) getActivity()).onError(mPassEdit,
                                "密码由字母和数字组合", true);
                        mPassConfirmEdit.setFocusable(false);
                    }
                }
                break;
            case R.id.pass_confirm_et:
                String passConfirm = mPassConfirmEdit.getText()
                        .toString();
                if (!TextUtils.isEmpty(password)
                        && !TextUtils.isEmpty(passConfirm)) {
                    if (!StringUtils.isPassword(password.trim())) {
                        ((MainActivity) getActivity()).onError(mPassEdit,
                                "密码格式错误", true);
                        mPassConfirmEdit.setFocusable(false);
                    } else if (!passConfirm.trim().equals(password.trim())) {
                        ((MainActivity) getActivity()).onError(mPassConfirmEdit,
                                "前后密码不一致", true);
                        mPassEdit.setFocusable(false);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Enables next exactly when the first field is non-empty and its untrimmed text passes
     * isPassword; the confirmation field is not consulted.
     */
    private void checkNext() {
        String password = mPassEdit.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            if (StringUtils.isPassword(password)) {
                ((MainActivity) getActivity()).nextChange(mNextBtn, true);
            } else {
                ((MainActivity) getActivity()).nextChange(mNextBtn, false);
            }
        } else {
            ((MainActivity) getActivity()).nextChange(mNextBtn, false);
        }
    }
    /**
     * Handles the set-password reply; a null body does nothing at all.
     */
    private class getNextNetCallback implements NetCallbackI {

        @Override
        public void jsonParse(JSONObject jsonObj) {

            if (null != jsonObj) {
                boolean success = jsonObj.optBoolean("success", false);
                // Only success is read; the message is ignored.
                if (success) {
                    showToast("设置密码成功");
                    // Records the outcome under "passReseted" in shared preferences.
                    SharedPreferencesUtil.saveData(getActivity(), "passReseted", true);
                    if (((MainActivity) getActivity()).islogin()){
                        ((MainActivity) getActivity()).logout();
                    }
                    ((MainActivity) getActivity()).replaceFragment(new LoginNewFragment());
                } else {
                    // A rejected reply stores false and moves the user to UchongFragment instead
                    // of keeping the form open.
                    SharedPreferencesUtil.saveData(getActivity(), "passReseted", false);
                    ((MainActivity) getActivity()).replaceFragment(new UchongFragment());
                }
            }
        }

        @Override
        public void afterFailure() {
            // A transport failure only shows a toast, built directly instead of through showToast,
            // and leaves the form and stored flag as they were.
            Toast.makeText(getActivity(), "设置密码失败", Toast.LENGTH_SHORT).show();
        }
    }

}
