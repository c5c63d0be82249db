/*
 * Forces a password change. The token from the launching Intent goes to a ForgetPwdPresenter, and
 * the submit button checks both password fields and starts changePwdByMust. A success result is
 * then broadcast on EventBus before the screen closes. Unlike the SMS-based reset, only the new
 * password is sent, with no code or account name. The field holding the submitted password links
 * the click handler to onSuccess, which reads it when it builds the NoticeWxEvent.
 */
package com.renvalia.app.viewpage;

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
import com.renvalia.app.bean.NoticeWxEvent;
import com.renvalia.app.presenter.ForgetPwdPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 强制改密码
 */
public class NeedUpdatePwdActivity extends BaseActivity {
    private EditText pwdEt, pwdConEt;
    private Button submitBtn;
    /**
     * Starts empty and takes the password of each submit that passes the checks; onSuccess sends
     * it as the event code.
     */
    private String newPwd="";

    private ForgetPwdPresenter forgetPwdPresenter;
    private ImageView pwdShowIv, pwdConShowIv;
    private View hideSoftboardAssit;

    @Override
    public void initViews() {
        // The presenter is created here, before the layout is set, and kept in both the inherited
        // and the typed field so both refer to one object.
        presenter = forgetPwdPresenter = new ForgetPwdPresenter(this);
        setContentView(R.layout.activity_need_update_pwd);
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
        // The token is set without a check, so a missing "token" extra gives the presenter null.
        forgetPwdPresenter.setToken(token);

    }

    @Override
    public void initListeners() {
        pwdShowIv.setOnClickListener(new View.OnClickListener() {

            // This listener has its own flag, false at first: the first tap shows the text and the
            // next hides it.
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
                // Puts the cursor back at the end after the input type change.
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
                // The keyboard is closed on every tap, even when a check then fails.
                hideSoftKeyboard();
                String password = pwdEt.getText().toString();
                String confirmPassword = pwdConEt.getText().toString();
                // Each field has its own empty check, and when both are empty the password message
                // is shown. Unlike the SMS reset screen, a blank-looking "   " passes here and
                // goes on to the pattern check.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    showToast(TextUtils.isEmpty(password)? R.string.password_null_error:R.string.confirm_password_null_error);
                    return;
                }
                // find() is satisfied by a match anywhere in the text; the rule itself is set in
                // Constants.PwdRex.
                if (!Constants.PwdRex.matcher(password).find()) {
                    showToast(R.string.register_pwd_limit_error);
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    showToast(R.string.password_unsame_error);
                    return;
                }
                // The progress dialog shown here is closed in onSuccess or onException.
                showProgressDialog(R.string.doing_submit);
                forgetPwdPresenter.changePwdByMust(password);
                newPwd=password;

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
        // The result string is not inspected; any success closes the dialog and reports the
        // change.
        hideProgressDialog();
        showToast("修改密码成功");
        NoticeWxEvent event=new NoticeWxEvent();
        event.setCode(newPwd);
        event.setState("type_login_update_pwd");
        // Subscribers to NoticeWxEvent on the default bus receive the new password as code and
        // "type_login_update_pwd" as state, which sets this event apart from others of the same
        // type.
        EventBus.getDefault().post(event);
        // The screen closes only on success; on failure it stays open with the fields still
        // filled.
        finish();
    }

    @Override
    public void onException(Throwable e) {
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }
}
