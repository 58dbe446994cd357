/*
 * Phone-and-password login form hosted by MainActivity. Text watchers on both fields toggle the
 * login button through MainActivity.nextChange while the user types. A click re-validates both
 * fields in order and passes the trimmed values to MainActivity.newlogin, while the other two
 * links replace this screen with registration or password reset. If the user is already logged in
 * when the view is created, the fragment pops the back stack.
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
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.util.StringUtils;

public class LoginNewFragment extends BaseFragment {

    @ViewInject(R.id.login_phoneNum_et)
    private EditText mLoginNum;
    @ViewInject(R.id.login_pass_et)
    private EditText mLoginPass;
    @ViewInject(R.id.login_confirmt_btn)
    private Button mLoginBtn;
    @ViewInject(R.id.login_register_new)
    private TextView mLoginRegist;
    @ViewInject(R.id.login_register_forget)
    private TextView mLoginForget;

    public LoginNewFragment() {
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        leftSpitVisibility = View.GONE;
        title = "登录";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";
        commitVisibility = View.GONE;
        bottomVisibility = View.GONE;
        mActiveLinkVisiable = View.GONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_login_new;
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, mView);

        // No return follows, so initView and initData still run on a view that is being popped.
        if (((MainActivity) getActivity()).islogin()) {
            getActivity().getFragmentManager().popBackStack();// 返回上一个fragment栈里面的fragment
        }

        initView();
        initData();
        return mView;
    }

    @Override
    public void initView() {
        super.initView();
        mLoginNum.requestFocus();
        mLoginNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text is ignored, so clearing the field leaves the button as it was; 11
                // valid digits call checkNext, and any other length disables the button.
                if (!TextUtils.isEmpty(s)) {
                    if (11 == s.length()) {
                        if (StringUtils.isMobile(s.toString())) {
                            checkNext();
                        } else {
                            ((MainActivity) getActivity()).onError(mLoginNum, "请输入正确手机号", true);
                        }
                    } else {
                        ((MainActivity) getActivity()).nextChange(mLoginBtn, false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mLoginPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Lengths 6 to 20 inclusive count as valid, e.g. 5 characters disables the
                    // button and 6 calls checkNext.
                    if (s.length() >= 6 && s.length() <= 20) {
                        checkNext();
                    } else {
                        ((MainActivity) getActivity()).nextChange(mLoginBtn, false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Only checks that both fields are non-empty, not their length or format, and never disables
     * the button; disabling is left to the watchers.
     */
    private void checkNext() {
        if (!TextUtils.isEmpty(mLoginNum.getText().toString()) && !TextUtils.isEmpty(mLoginPass.getText().toString())) {
            ((MainActivity) getActivity()).nextChange(mLoginBtn, true);
        }
    }

    @OnClick({ R.id.login_confirmt_btn, R.id.login_register_new, R.id.login_register_forget })
    public void onNewLogin(View view) {
        switch (view.getId()) {
        // Checks run in order; the first failure shows an error on its field and returns without
        // logging in.
        case R.id.login_confirmt_btn:
            String phoneNum = mLoginNum.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                ((MainActivity) getActivity()).onError(mLoginNum, "请输入手机号", true);
                return;
            }

            // Validation and newlogin use the trimmed text, while the watcher checked the
            // untrimmed length.
            if (!StringUtils.isMobile(phoneNum.trim())) {
                ((MainActivity) getActivity()).onError(mLoginNum, "请正确输入手机号", true);
                return;
            }

            String phonePass = mLoginPass.getText().toString();
            if (TextUtils.isEmpty(phonePass)) {
                ((MainActivity) getActivity()).onError(mLoginPass, "请输入密码", true);
                return;
            }
            
            // A format failure from isPassword is shown on the password field.
            if (!StringUtils.isPassword(phonePass.trim())) {
                ((MainActivity) getActivity()).onError(mLoginPass, "密码错误", true);
                return;
            }
            
            ((MainActivity) getActivity()).newlogin(phoneNum.trim(),phonePass.trim());
            
            break;
        case R.id.login_register_new:
            ((MainActivity) getActivity()).replaceFragment(new RegisterFragment("注册"));
            break;
        case R.id.login_register_forget:
            ((MainActivity) getActivity()).replaceFragment(new PassRetrieveFragment());
            break;
        }
    }
    
    /**
     * Hides the keyboard for both fields after super.onDestroy, which relies on getActivity()
     * still returning MainActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        ((MainActivity) getActivity()).hideKeyboard(mLoginNum);
        ((MainActivity) getActivity()).hideKeyboard(mLoginPass);
    }
    
    /**
     * Null checks allow this to be called before onCreateView has injected the fields.
     */
    public void clear() {
        if (mLoginNum != null) {
            mLoginNum.setText("");
        }
        
        if (mLoginPass != null) {
            mLoginPass.setText("");
        }
    }
}
