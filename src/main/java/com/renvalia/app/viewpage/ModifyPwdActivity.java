/*
 * Lets a user set a new password after an SMS step. The token, smsCode and AccountName extras from
 * the launching Intent are kept, and the submit button checks the two password fields before
 * passing the password, code and account name to a ForgetPwdPresenter. Two eye icons each switch
 * one field between masked and visible text. The presenter reports back through onSuccess, which
 * either warns that the new password equals the old one or returns to LoginActivity, and through
 * onException, which shows a network error.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.presenter.ForgetPwdPresenter;
import com.renvalia.app.util.Util;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;

public class ModifyPwdActivity extends BaseActivity {
    private EditText pwdEt, pwdConEt;
    private Button submitBtn;
    /**
     * Both are read from the launching Intent in initData and passed unchanged to changePwd on
     * submit.
     */
    private String smsCode, AccountName;

    private ForgetPwdPresenter forgetPwdPresenter;
    private ImageView pwdShowIv, pwdConShowIv;
    private View hideSoftboardAssit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same presenter is stored in the inherited presenter field and in a typed field, so
        // calls made here and by the base class reach one object.
        presenter = forgetPwdPresenter = new ForgetPwdPresenter(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String token = bundle.getString("token");
            // A null or empty token is not passed on here; initData later sets whatever the extras
            // hold.
            if (!TextUtils.isEmpty(token)) {
                forgetPwdPresenter.setToken(token);
            }
        }
        setContentView(R.layout.activity_modify_pwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        pwdEt = (EditText) findViewById(R.id.password_edit_text);
        pwdConEt = (EditText) findViewById(R.id.password_confirm_edit_text);
        submitBtn = (Button) findViewById(R.id.confirm_btn);
        pwdShowIv = (ImageView) findViewById(R.id.password_show_iv);
        pwdConShowIv = (ImageView) findViewById(R.id.password_confirm_show_iv);
        hideSoftboardAssit=findViewById(R.id.hide_softboard_assist_view);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        String token = bundle.getString("token");
        smsCode = bundle.getString("smsCode");
        AccountName = bundle.getString("AccountName");
        LogUtil.i("AccountName", AccountName);
        forgetPwdPresenter.setToken(token);

    }

    @Override
    public void initListeners() {
        pwdShowIv.setOnClickListener(new View.OnClickListener() {
            // Each listener has its own flag, false at first, so the first tap reveals the text
            // and the next masks it again.
            private boolean ishown=false;
            @Override
            public void onClick(View view) {
                ishown=!ishown;
                if (ishown) {
                    pwdShowIv.setImageDrawable(getResources().getDrawable(
                            R.drawable.pwd_show));
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdShowIv.setImageDrawable(getResources().getDrawable(
                            R.drawable.pwd_hidden));
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor after the last character again once the input type has changed.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });

        // Same toggle as above, with its own flag, for the confirmation field.
        pwdConShowIv.setOnClickListener(new View.OnClickListener() {
            private boolean isConShow=false;
            @Override
            public void onClick(View view) {
                isConShow=!isConShow;
                if (isConShow) {
                    pwdConShowIv.setImageDrawable(getResources().getDrawable(
                            R.drawable.pwd_show));
                    pwdConEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdConShowIv.setImageDrawable(getResources().getDrawable(
                            R.drawable.pwd_hidden));
                    pwdConEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                pwdConEt.setSelection(pwdConEt.getText().length());
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isFastClick()) {
                    return;

                }
                String password = pwdEt.getText().toString();
                String confirmPassword = pwdConEt.getText().toString();
                // Whitespace-only input counts as empty: "   " trims to "" and shows
                // password_null_error.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
                    showToast(R.string.password_null_error);
                    return;
                }
                // find() accepts a match anywhere in the password, not only over the whole string;
                // what the pattern demands is set in Constants.PwdRex.
                if (!Constants.PwdRex.matcher(password).find()) {
                    showToast(R.string.register_pwd_limit_error);
                    return;
                }
                // With a valid password and an empty confirmation, the click ends here with
                // confirm_pwd_error, because the confirmation field has no empty check of its own.
                if (!password.equals(confirmPassword)) {
                    showToast(R.string.confirm_pwd_error);
                    return;
                }
                forgetPwdPresenter.changePwd(password, smsCode,AccountName);

            }

        });
        hideSoftboardAssit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });


    }

    @Override
    public void onSuccess(String s) {
        // A result of "change_pwd_error" shows a toast saying the new and old passwords cannot be
        // the same, and the screen stays open for another try.
        if (s.equals("change_pwd_error")) {
            showToast("新旧密码不能一致");

        } else {
            hideProgressDialog();
            showToast("修改成功");
            // The flag goes with the start; with FLAG_ACTIVITY_CLEAR_TOP, an existing
            // LoginActivity in the task is brought forward and the activities above it, this one
            // included, are closed.
            startActivity(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);

        }
    }

    @Override
    public void onException(Throwable e) {
        // Every failure from the presenter gets the same generic network-error toast, and the
        // entered passwords stay in the fields.
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }
}
