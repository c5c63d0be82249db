/*
 * Drives the forgot-password and change-password screen through two server round trips, each
 * reported back to onSuccess as a result string. On start, registPresenter loads an image captcha,
 * and onVerifyCode hands its token to forgetPwdPresenter. The SMS button validates the phone and
 * the captcha and calls forgetPwdPresenter.checkPhone. A "net_step" reply then makes
 * registPresenter send the SMS, and its "get_sms_code" reply starts a 60-second resend countdown.
 * The next-step button sends the phone and the SMS code through netStep2 and, depending on the
 * result, opens FetchSmsCodeActivity or ModifyPwdActivity with the token.
 */
package com.renvalia.app.viewpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.presenter.ForgetPwdPresenter;
import com.renvalia.app.presenter.RegistPresenter;
import com.renvalia.app.util.Util;
import com.renvalia.app.widget.CenterTitleToolbar;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements IRegistView {

    /**
     * Resend lock length in milliseconds; with the one-second tick, the button label counts down
     * from about 60 to 1.
     */
    private static final int CODE_SPACE_TIME = 60000;//验证码发送的时间间隔60秒
    private View hideSoftboardAssit;
    private EditText phoneNumEt;//手机号输入框
    private ImageView phoneNumberClearIv;//手机清空图标

    private EditText verfySmsEt;//短信验证输入框
    private Button fetchVerifyCodeBtn;//获取短信
    private ImageView verfySmsIv;//短信清空图标

    private ImageView verifyCodeIconIv;//验证码清空图标
    private EditText verfyEt;//验证码输入框
    private ImageView verifyCodeIv;//图片验证码
    private Button newtStepBtn;//下一步的按钮
    /**
     * Set only when the intent's type extra is false; while non-null, both buttons reject any
     * phone number that differs from it.
     */
    private String userPhone;//获取上个页面传过来的手机号码
    /**
     * Image captcha text captured on the SMS click and sent later with fetchSMSCode, once
     * onSuccess receives "net_step".
     */
    private String verfyCode;//验证码
    private ForgetPwdPresenter forgetPwdPresenter;
    private RegistPresenter registPresenter;
    /**
     * Written by both button handlers and read back in onSuccess, so each reply uses the number
     * from the most recent click.
     */
    private String phonenum;
    /**
     * Captured by the next-step click and forwarded to whichever screen onSuccess opens.
     */
    private String smsCode;

    private TextWatcher verfySmsIvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field, including through the clear icon's setText(""), hides the icon
            // again.
            if (s.length() <= 0) {
                verfySmsIv.setVisibility(View.GONE);
            } else {
                verfySmsIv.setVisibility(View.VISIBLE);
            }

        }
    };
    //获取短信验证码的时间
    private CountDownTimer fetchVerfiyTimer = new CountDownTimer(CODE_SPACE_TIME, 1000) {
        // Called about once a second after start(); with 42500 ms left, 42500 / 1000 gives 42
        // because integer division drops the fraction.
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick, so the button cannot be pressed again during the countdown.
            fetchVerifyCodeBtn.setEnabled(false);
            fetchVerifyCodeBtn.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
        }

        // Runs after the full 60 seconds and restores the idle label; onDestroy cancels the timer
        // so no callback reaches the button after the screen closes.
        public void onFinish() {
            fetchVerifyCodeBtn.setEnabled(true);
            fetchVerifyCodeBtn.setText(R.string.register_get_verfiy_code);
        }
    };


    //phoneEditText 的 TextWatcher,设置清空按钮是否显示
    private TextWatcher phoneEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                phoneNumberClearIv.setVisibility(View.GONE);
            } else {
                phoneNumberClearIv.setVisibility(View.VISIBLE);
            }
        }
    };
    //verfyEditText 的 TextWatcher,设置清空按钮是否显示
    private TextWatcher verfyEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                verifyCodeIconIv.setVisibility(View.GONE);
            } else {
                verifyCodeIconIv.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void initViews() {
        forgetPwdPresenter = new ForgetPwdPresenter(this);
        // presenter is the inherited base-class field and receives forgetPwdPresenter;
        // registPresenter is held only in this class.
        presenter = forgetPwdPresenter;
        registPresenter = new RegistPresenter(this);
        setContentView(R.layout.activity_forget_pwd);
        // A missing extra defaults to true, the plain forgot-password mode; false means
        // change-password mode, with the passed phone, its own title and a back arrow that closes
        // the screen.
        boolean type = getIntent().getBooleanExtra("type", true);
        String phone = getIntent().getStringExtra("phone");
        if (!type) {
            userPhone = phone;
            CenterTitleToolbar toolbar = (CenterTitleToolbar) findViewById(R.id.toolbar);
            toolbar.setCenterTitle(getString(R.string.modify_password_title));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        phoneNumEt = ((EditText) findViewById(R.id.phone_number_edit_text));
        // userPhone is still null here unless the branch above set it, so the field is prefilled
        // only in change-password mode.
        if (userPhone != null) {
            phoneNumEt.setText(userPhone);
        }
        newtStepBtn = (Button) findViewById(R.id.next_step_btn);
        phoneNumberClearIv = (ImageView) findViewById(R.id.phone_number_clear_iv);
        verifyCodeIconIv = (ImageView) findViewById(R.id.verify_code_icon_iv);
        verifyCodeIv = (ImageView) findViewById(R.id.verify_code_iv);
        verfyEt = ((EditText) findViewById(R.id.verify_code_et));
        hideSoftboardAssit = findViewById(R.id.hide_softboard_assist_view);
        verfySmsIv = (ImageView) findViewById(R.id.verfiy_edit_text_iv);
        fetchVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
        verfySmsEt = (EditText) findViewById(R.id.verfiy_edit_text);
    }

    @Override
    public void initListeners() {

        verfySmsEt.addTextChangedListener(verfySmsIvWatcher);
        // The clear icon shows only while the field is focused and non-empty; losing focus hides
        // it even when text remains.
        verfySmsEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    verfySmsIv.setVisibility(View.GONE);
                } else {
                    String verfy = verfySmsEt.getText().toString();
                    if (!"".equals(verfy)) {
                        verfySmsIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        verfySmsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verfySmsEt.setText("");
            }
        });
        fetchVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the fast-click check, so even a rejected repeat
                // tap closes it.
                hideSoftKeyboard();
                if (Util.isFastClick()) {
                    return;
                }
                phonenum = phoneNumEt.getText().toString();
                verfyCode = verfyEt.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // empty phone, convertToPhoneNum returning 0, empty captcha, phone differing from
                // userPhone, then no network.
                if (phonenum.equalsIgnoreCase("")) {
                    showToast(R.string.login_error_4);
                    return;
                } else {
                    if (Util.convertToPhoneNum(phonenum) == 0) {
                        showToast(R.string.login_error_5);
                        return;
                    }
                }
                if (TextUtils.isEmpty(verfyCode)) {
                    showToast(R.string.verfy_null_error2);
                    return;
                }
                if (userPhone != null && !userPhone.equals(phonenum)) {
                    showToast(R.string.login_error_7);
                    return;
                }

                if (!checkNetConnected(true)) {
                    return;
                }
                // This only starts the chain; the SMS itself is requested in onSuccess after a
                // "net_step" reply, using the phonenum and verfyCode saved above.
                forgetPwdPresenter.checkPhone(phonenum);
            }
        });
        verfyEt.addTextChangedListener(verfyEtWatcher);
        verfyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    verifyCodeIconIv.setVisibility(View.GONE);
                } else {
                    String verfy = verfyEt.getText().toString();
                    if (!"".equals(verfy)) {
                        verifyCodeIconIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        verifyCodeIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verfyEt.setText("");
            }
        });
        phoneNumEt.addTextChangedListener(phoneEtWatcher);
        phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneNumberClearIv.setVisibility(View.GONE);
                } else {
                    String phoneNum = phoneNumEt.getText().toString();
                    if (!"".equals(phoneNum)) {
                        phoneNumberClearIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        phoneNumberClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumEt.setText("");
            }
        });

        // Tapping the captcha image loads a new one, and onVerifyCode replaces the old token with
        // its token.
        verifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registPresenter.fetchVerfiyCode(false);
            }
        });
        newtStepBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (Util.isFastClick()) {
                    return;
                }
                // Same checks as the SMS button, except the SMS code takes the captcha's place and
                // has its own empty-field message.
                phonenum = phoneNumEt.getText().toString();
                smsCode = verfySmsEt.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    showToast(R.string.login_error_4);
                    return;
                } else {
                    if (Util.convertToPhoneNum(phonenum) == 0) {
                        showToast(R.string.login_error_5);
                        return;
                    }
                }
                if (TextUtils.isEmpty(smsCode)) {
                    showToast(R.string.verfy_null_error);
                    return;
                }
                if (userPhone != null && !userPhone.equals(phonenum)) {
                    showToast(R.string.login_error_7);
                    return;
                }
                if (!checkNetConnected(true)) {
                    return;
                }
                // The reply arrives in onSuccess as "need_account_name" or "to_change_qwd", which
                // forwards smsCode and the token.
                forgetPwdPresenter.netStep2(phonenum, smsCode);
            }
        });
        // Touching this helper view outside the fields dismisses the keyboard.
        hideSoftboardAssit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

    }

    @Override
    public void initData() {
        // The screen opens with an image captcha already loading, and its token reaches
        // forgetPwdPresenter through onVerifyCode.
        registPresenter.fetchVerfiyCode(false);
    }


    @Override
    protected void onDestroy() {
        hideProgressDialog();
        // Stopping the countdown here keeps its callbacks from writing to the button of a finished
        // activity.
        fetchVerfiyTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onError(String message, String action, String code) {
        hideProgressDialog();
        // The server's message is shown unchanged; code and action are ignored.
        showToast(message);
    }

    @Override
    public void onException(Throwable e) {
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }

    @Override
    public void onSuccess(String result) {
        hideProgressDialog();
        // Each branch tests the same string, so at most one runs per call; any other result only
        // dismisses the progress dialog.
        if ("unregistered".equals(result)) {
            showToast("该手机号码未注册");
        }
        if ("net_step".equals(result)) {
            // Second step of the SMS flow: the captcha text entered before checkPhone is now sent
            // along with the phone.
            registPresenter.fetchSMSCode(phonenum, verfyCode, false);
        }
        if ("get_sms_code".equals(result)) {
            // The label is set to 60 immediately, so the idle text is not shown before the first
            // tick.
            fetchVerifyCodeBtn.setText("重新获取(60)");
            fetchVerfiyTimer.start();
        }
        if ("need_account_name".equals(result)) {
            // 跳转到重复用户判断有用户名界面
            Bundle bundle = new Bundle();
            // Carries the phone, the SMS code and the token that the captcha reply placed in
            // forgetPwdPresenter.
            bundle.putString("mobile", phonenum);
            bundle.putString("smsCode", smsCode);
            bundle.putString("token", forgetPwdPresenter.getToken());
            startActivity(FetchSmsCodeActivity.class, bundle);
        }
        if ("to_change_qwd".equals(result)) {
            Bundle bundle = new Bundle();
            // The change-password path passes only the SMS code and the token, without the phone.
            bundle.putString("smsCode", smsCode);
            bundle.putString("token", forgetPwdPresenter.getToken());
            startActivity(ModifyPwdActivity.class, bundle);
        }
    }

    @Override
    public void onSuccess(String action, JSONObject json) {

    }

    @Override
    public void onVerifyCode(Bitmap bitmap, String message) {
        // The image is applied and the token copied only for a "get_verfiy_code" reply with a
        // non-null bitmap; otherwise the previous captcha and token stay.
        if (message.equals("get_verfiy_code")) {
            if (bitmap != null) {
                verifyCodeIv.setImageBitmap(bitmap);
                forgetPwdPresenter.setToken(registPresenter.getToken());
            }
        }
    }



}
