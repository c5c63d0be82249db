/*
 * Drives the password login screen. It wires the input fields, toggles and links to listeners,
 * checks the form, and passes credentials to LoginPresenter, which answers through the
 * IUserLoginView callbacks onSuccess, onError, onVerifyCode, wechatLogin and onException. A WeChat
 * login starts through ShareUtil, and its result comes back as a NoticeWxEvent over EventBus; the
 * activity registers in onStart and unregisters in onDestroy. On success, the result key and the
 * app flavour reported by Constants decide which home activity starts and whether the task is
 * cleared. The consent state in mIsChecked gates both the password and WeChat paths.
 */
package com.renvalia.app.viewpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.adapter.MoreUserAdapter;
import com.renvalia.app.adapter.UserSelectDialog;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.IUserLoginView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.NoticeWxEvent;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.dialog.TipCommonDialog;
import com.renvalia.app.dialog.UpdatePwdDialog;
import com.renvalia.app.dialog.UpdateUrlDialog;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.LoginPresenter;
import com.renvalia.app.util.ShareUtil;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.ToastUtil;
import com.renvalia.app.viewpage.union.CarrierMainActivity;
import com.renvalia.app.viewpage.union.SellerMainActivity;
import com.renvalia.app.widget.CenterTitleToolbar;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 登录
 */

public class LoginActivity extends BaseActivity implements IUserLoginView, MoreUserAdapter.HolderClickListener {
    private OnResultListener OnResultListener;
    private EditText phoneNumEt;
    private EditText pwdEt, verfyEt;
    /**
     * Clear button for the password field; tapping it empties the field, and the focus listener
     * and watcher decide when it shows.
     */
    private ImageView pwdIv;
    private ImageView verfyIv;
    /**
     * Captcha row whose visibility is switched on in onError; while visible, an empty captcha
     * blocks the login button.
     */
    private View verifyContainer;
    private TextView smsLogin;
    private View forgetPwdTv;
    private TextView registerTv;
    private Button loginBtn;
    private LoginPresenter loginPresenter;
    private CheckBox mCheckBox;
    /**
     * Mirrors the consent checkbox and starts false; every login entry point checks it first.
     */
    private boolean mIsChecked = false;
    private ImageView phoneNumberClearIv, pwdShowIv;

    private View hideSoftboardAssit;
    private TextView agreementShowTv;
    /**
     * Kept as a field so onDetail and onDestroy can dismiss the account chooser shown by
     * wechatLogin.
     */
    private UserSelectDialog userDialog;


    /**
     * Keeps the phone clear icon and the login button background in step with the phone field. An
     * empty field hides the icon and sets the login_press_btn background. A non-empty field shows
     * the icon but switches to login_btn_selector only when the password is also non-empty.
     * Example: phone "138", password "" shows the icon and leaves the background as it was.
     */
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
                loginBtn.setBackground(getResources().getDrawable(R.drawable.login_press_btn));
            } else {
                phoneNumberClearIv.setVisibility(View.VISIBLE);
                if (pwdEt.length() > 0) {
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.login_btn_selector));
                }
            }
        }
    };

    /**
     * Same logic as phoneEtWatcher with the roles swapped: the password field drives its own clear
     * icon, and the selector background needs the phone field to be non-empty too.
     */
    private TextWatcher pwdEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                pwdIv.setVisibility(View.GONE);
                loginBtn.setBackground(getResources().getDrawable(R.drawable.login_press_btn));
            } else {
                pwdIv.setVisibility(View.VISIBLE);
                if (phoneNumEt.length() > 0) {
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.login_btn_selector));
                }
            }
        }
    };

    @Override
    public void initViews() {
        setContentView(R.layout.activity_login);
        phoneNumEt = findViewById(R.id.phone_number_edit_text);
        pwdEt = findViewById(R.id.pwd_edit_text);
        pwdIv = findViewById(R.id.pwd_edit_text_iv);

        verfyEt = findViewById(R.id.verify_code_et);
        verfyIv = findViewById(R.id.verify_code_iv);
        verifyContainer = findViewById(R.id.verify_code_container);

        forgetPwdTv = findViewById(R.id.forget_pwd_tv);
        registerTv = findViewById(R.id.tel_register_tv);
        smsLogin = findViewById(R.id.sms_login);
        loginBtn = findViewById(R.id.login_btn);
        mCheckBox = findViewById(R.id.checkbox);

        phoneNumberClearIv = findViewById(R.id.phone_number_clear_iv);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        hideSoftboardAssit = findViewById(R.id.hide_softboard_assist_view);
        agreementShowTv = findViewById(R.id.agreement_show);

        context = this;
        // Carrier and seller flavours hide the register link; every other flavour shows it.
        if (Constants.isCarrierApp() || Constants.isSellerApp()) {
            registerTv.setVisibility(View.GONE);
        } else {
            registerTv.setVisibility(View.VISIBLE);
        }

        // 实例化运单信息数据
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingNoteInfo.setShippingNoteNumber("Y20230331010641");
        shippingNoteInfo.setSerialNumber("0000");
        shippingNoteInfo.setStartCountrySubdivisionCode("441900");
        shippingNoteInfo.setEndCountrySubdivisionCode("441900");
        shippingNoteInfo.setStartLatitude(Double.parseDouble("23.09139"));
        shippingNoteInfo.setStartLongitude(Double.parseDouble("113.67803"));
        shippingNoteInfo.setStartLocationText("示例镇示例村示例仓库");
        shippingNoteInfo.setEndLatitude(Double.parseDouble("23.03511795"));
        shippingNoteInfo.setEndLongitude(Double.parseDouble("113.884253"));
        shippingNoteInfo.setEndLocationText("示例【示例建材有限公司】");
        shippingNoteInfo.setVehicleNumber("粤A00000");
        shippingNoteInfo.setDriverName("张三");
        shippingNoteInfo.setInterval(3000L);

        ShippingNoteInfo shippingNoteInfo1 = new ShippingNoteInfo();
        shippingNoteInfo1.setShippingNoteNumber("Y20230331010641");
        shippingNoteInfo1.setSerialNumber("0000");


        List<ShippingNoteInfo> data = new ArrayList<ShippingNoteInfo>();//单号信息列表
        List<ShippingNoteInfo> data1 = new ArrayList<ShippingNoteInfo>();//单号信息列表

        data.add(shippingNoteInfo);
        data1.add(shippingNoteInfo1);

        // 后台线程仅休眠 2 秒，不做其他处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    @Override
    public void initListeners() {
        CenterTitleToolbar toolbar = this.findViewById(R.id.toolbar);
        // The title is the application name followed by the localized login string.
        toolbar.setCenterTitle(BaseApplication.application.getAppName() + getString(R.string.login));
        // Back in the toolbar closes this screen. The buyer flavour then opens MainActivity; other
        // flavours close the whole application through BaseApplication.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
                if (Constants.isBuyerApp()) {
                    startActivity(MainActivity.class);
                } else {
                    BaseApplication.application.finish();
                }
            }
        });
        // In the dev environment the consent box starts ticked. mIsChecked is set directly because
        // the change listener is only attached further down, so setChecked here does not reach it.
        if (Constants.isDevEnv()) {
            mCheckBox.setChecked(true);
            mIsChecked = true;
        }
        pwdEt.addTextChangedListener(pwdEtWatcher);
        // Losing focus always hides the clear icon. Gaining focus shows it only when the field
        // already has text, so the icon never shows for an empty field.
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pwdIv.setVisibility(View.GONE);
                } else if (!"".equals(pwdEt.getText().toString())) {
                    pwdIv.setVisibility(View.VISIBLE);
                }
            }
        });

        pwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs pwdEtWatcher, which hides the icon and resets the button
                // background.
                pwdEt.setText("");
            }
        });

        phoneNumEt.addTextChangedListener(phoneEtWatcher);
        phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneNumberClearIv.setVisibility(View.GONE);
                } else if (!"".equals(phoneNumEt.getText().toString())) {
                    phoneNumberClearIv.setVisibility(View.VISIBLE);
                }
            }
        });

        verfyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter for a new captcha image; it arrives later through
                // onVerifyCode.
                loginPresenter.fetchVerfiyCode();
            }
        });
        phoneNumberClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumEt.setText("");
            }
        });
        agreementShowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page in WebviewActivity. The query
                // "?back=true&native=true" is appended to the URL from UrlConstants and passed
                // under the "web_url" extra.
                Intent intent = new Intent(context, WebviewActivity.class);
                StringBuilder builder = new StringBuilder();
                builder.append(UrlConstants.getUserPrivate())
                        .append("?back=true&native=true");
                intent.putExtra("web_url", builder.toString());
                startActivity(intent);
            }
        });
        pwdShowIv.setOnClickListener(new View.OnClickListener() {
            // Toggle state belongs to this one listener instance and starts false, so the first
            // tap reveals the password.
            private boolean ishown = false;

            @Override
            public void onClick(View v) {
                // The assignment flips ishown first, and the branch then tests the new value: the
                // first tap shows the text, the second masks it again.
                if (ishown = !ishown) {
                    pwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_show));
                    pwdEt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            EditorInfo.TYPE_CLASS_TEXT);
                } else {
                    pwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_hidden));
                    pwdEt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD |
                            EditorInfo.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type change, so
                // typing continues where it was.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });
        loginBtn.setOnClickListener(loginBtnListener);
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ForgetPwdActivity.class);
            }
        });
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });
        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SmsLoginActivity.class);
            }
        });
        hideSoftboardAssit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps mIsChecked in step with the box, which both login paths read.
                mIsChecked = isChecked;
            }
        });
        // WeChat login: without consent it shows a toast and stops. Debug builds first show a
        // non-cancelable confirm dialog. The state "wechat_login" passed to wxLogin is the same
        // value onMessageEvent matches to finish the login.
        findViewById(R.id.iv_wechat).setOnClickListener(v -> {
            if (!mIsChecked) {
                showToast(R.string.login_error_6);
                return;
            }

            if (Constants.APP_DEBUG) {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip_test).setMessage(R.string.tip_to_wx)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ShareUtil.getInstance().wxLogin("wechat_login");
                                dialogInterface.cancel();
                            }

                        }).setCancelable(false).show();
            } else {
                ShareUtil.getInstance().wxLogin("wechat_login");
            }

        });
    }

    @Override
    public void initData() {
        // Sets both the base-class presenter and the typed field used by every handler here.
        presenter = loginPresenter = new LoginPresenter(this);
        Bundle bundle = getIntent().getExtras();
        // When the starting intent has extras, the phone field is prefilled from the "mobile" key.
        if (bundle != null) {
            String phoneNum = bundle.getString("mobile");
            phoneNumEt.setText(phoneNum);
        }
    }

    /**
     * Runs the checks in a fixed order, and the first failure shows a toast and stops: consent,
     * empty phone, empty password, an empty captcha only while the captcha row is visible, then
     * network. Example: consent ticked, phone filled, password empty gives login_error_2 and sends
     * no request.
     */
    private View.OnClickListener loginBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard();
            if (mIsChecked == false) {
                showToast(R.string.login_error_6);
                return;
            }
            String phoneNum = phoneNumEt.getText().toString();
            String pwdStr = pwdEt.getText().toString();
            String verifyCode = verfyEt.getText().toString();
            if (phoneNum.equalsIgnoreCase("")) {
                showToast(R.string.login_error_1);
                return;
            }
            if (pwdStr.equalsIgnoreCase("")) {
                showToast(R.string.login_error_2);
                return;
            }
            if (verifyContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
                showToast(R.string.verfy_null_error2);
                return;
            }
            // A false result from the base-class connectivity check stops here with no progress
            // dialog shown.
            if (!checkNetConnected(true)) {
                return;
            }

            // The progress dialog is hidden again in onSuccess, in onError for "login_pwd", and in
            // onException.
            showProgressDialog(R.string.login_ing, true, true);

            // The captcha text is always passed, and is empty when the captcha row was never
            // shown.
            loginPresenter.login(phoneNum, pwdStr, verifyCode);
        }
    };

    /**
     * Dispatches on the result key from the presenter, after first closing the progress dialog.
     */
    @Override
    public void onSuccess(String s) {
        hideProgressDialog();
        switch (s) {
            // The two role keys only show a toast and keep the user on this screen.
            case "no_seller_role":
                showToast(R.string.toast_no_seller);
                break;
            case "no_carrier_role":
                showToast(R.string.toast_no_carrier);
                break;
            case "login_sms":
            case "login_pwd":
            case "login_wechat":
                // Driver, seller and carrier flavours go to MainActivity with CLEAR_TOP and close
                // this screen; the return skips the role-based routing below.
                if (Constants.isDriverApp() || Constants.isSellerApp() || Constants.isCarrierApp()) {
                    startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
                    finish();
                    return;
                }
                // Union and buyer flavours route by the current user's role, tested in the order
                // seller, carrier, buyer, so the first match wins. Example: a user who is both
                // seller and buyer goes to SellerMainActivity with "seller" saved. A null user or
                // one with no matching role starts nothing and stays here.
                if (Constants.isUnionApp() || Constants.isBuyerApp()) {
                    //用户登录，根据当前用户角色进入对应首页
                    UserEntity user = UserManager.getInstance().getCurrentUser();
                    if (user != null) {
                        if (user.isSeller()) {
                            SharedPreferencesUtils.saveSwitchApp("seller");
                            // NEW_TASK with CLEAR_TASK starts the home screen in a fresh task, so
                            // back does not return to login.
                            startActivity(SellerMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                        } else if (user.isCarrier()) {
                            SharedPreferencesUtils.saveSwitchApp("carrier");
                            startActivity(CarrierMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                        } else if (user.isBuyer()) {
                            SharedPreferencesUtils.saveSwitchApp("buyer");
                            startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                            // Only the buyer route posts the login event, with "-1" as its
                            // payload.
                            EventBus.getDefault().post(new MessageEvent(
                                    "type_user_login_in", "-1"));
                        }
                    }
                }
                break;
            // Offers a forced password change. Confirm opens NeedUpdatePwdActivity with the
            // presenter's token under "token". Cancel only closes the progress dialog.
            case "need_update_pwd":
                UpdatePwdDialog updatePwdDialog = new UpdatePwdDialog(this, new UpdatePwdDialog.OnCommonDialogInterface() {
                    @Override
                    public void onCancel() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onConfirm() {
                        hideProgressDialog();
                        //显示重置密码页面
                        Bundle bundle = new Bundle();
                        bundle.putString("token", loginPresenter.getToken());
                        startActivity(NeedUpdatePwdActivity.class, bundle);
                    }
                }, null);
                updatePwdDialog.show();
                break;
            // Any other key is ignored once the progress dialog is hidden.
            default:
        }
    }

    @Override
    public void onVerifyCode(Bitmap bitmap, String method) {
        // Only a non-null image from the "fetch_verfiy_code" call updates the captcha view; other
        // methods and null images are ignored.
        if ("fetch_verfiy_code".equals(method) && bitmap != null) {
            verfyIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCheckCode(VerifyCodeBean verifyCodeBean) {

    }

    /**
     * 微信登录用户选择页面
     *
     * @param userList
     */
    @Override
    public void wechatLogin(List<UserEntity> userList) {
        // Null or empty lists show nothing. Otherwise the chooser lists the accounts and sends the
        // picked one to onDetail.
        if (null != userList && !userList.isEmpty()) {
            userDialog = new UserSelectDialog(this, userList, this::onDetail);
            userDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes a chooser that is still open so it is not left attached to a destroyed activity.
        if (userDialog != null && userDialog.isShowing()) {
            userDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onError(String msg, String method, String code) {
        // Only the "login_pwd" method gets code-specific handling; every other method just shows
        // the message.
        switch (method) {
            case "login_pwd":
                hideProgressDialog();
                // This code turns on the captcha row, fetches its first image and shows the server
                // message, so the next submit must carry a captcha.
                if ("020003".equals(code)) {
                    verifyContainer.setVisibility(View.VISIBLE);
                    loginPresenter.fetchVerfiyCode();
                    showToast(msg);
                } else if ("020077".equals(code)) {
                    // Starts a lookup of the account's phone and shows a tip dialog at the same
                    // time. The dialog button opens ForgetPwdActivity with "type" false and the
                    // presenter's phoneByUser. That value is read when the button is tapped, so it
                    // holds whatever the lookup has stored by then.
                    loginPresenter.queryUserPhone(phoneNumEt.getText().toString(), pwdEt.getText().toString());
                    TipCommonDialog commonDialog = new TipCommonDialog(context, "提示", getString(R.string.register_pwd_limit_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this.context, ForgetPwdActivity.class);
                            intent.putExtra("type", false);
                            intent.putExtra("phone", loginPresenter.phoneByUser);
                            startActivity(intent);
                        }
                    });
                    commonDialog.show();

                } else {
                    showToast(msg);
                }


                break;
            default:
                // Concatenating with "" turns a null message into the text "null" instead of
                // failing.
                showToast("" + msg);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times for one instance; the check stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen, and in non-buyer flavours the whole application, before the default
        // back handling runs.
        finish();
        if (!Constants.isBuyerApp()) {
            BaseApplication.application.finish();
        }
        super.onBackPressed();
    }

    /**
     * Delivered on the main thread, so the dialogs and presenter calls here run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoticeWxEvent noticeWxEvent) {
        // "wechat_login" is the state set when the WeChat login was started. The event code goes
        // to loginToWechat, and debug builds confirm with a dialog first.
        if (noticeWxEvent.getState().equals("wechat_login")) {
            if (Constants.APP_DEBUG) {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip_test).setMessage(R.string.tip_to_guest)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loginPresenter.loginToWechat(noticeWxEvent.getCode());
                                dialogInterface.cancel();
                            }

                        }).setCancelable(false).show();
            } else {
                loginPresenter.loginToWechat(noticeWxEvent.getCode());
            }
        } else if (noticeWxEvent.getState().equals("type_login_update_pwd")) {
            if (loginPresenter.userInfoByUpdate != null) {
                showProgressDialog(R.string.login_ing, true, true);
                loginPresenter.login(phoneNumEt.getText().toString(), noticeWxEvent.getCode(), "");
            }

        }
    }

    /**
     * 确定选择用户登录
     *
     * @param userEntity
     */
    @Override
    public void onDetail(UserEntity userEntity) {
        // Closes the chooser first, then routes by the account's login type: "login_sms" and
        // "login_wechat" each go to their own presenter call, and any other type does nothing.
        if (userDialog != null && userDialog.isShowing()) {
            userDialog.dismiss();
        }
        switch (userEntity.getLoginType()) {
            case "login_sms":
                loginPresenter.chooseUserLogin(userEntity);
                break;
            case "login_wechat":
                loginPresenter.chooseWxUserLogin(userEntity);
                break;
            default:
                break;
        }

    }

    @Override
    public void loginException(Throwable throwable) {
    }

    @Override
    public void onException(Throwable throwable) {
        // Shows a generic network error toast and closes any progress dialog left open by a
        // pending login.
        ToastUtil.makeText(R.string.toast_net_error);
        hideProgressDialog();
    }

    /**
     * 音量加键：开发环境下打开接口地址切换对话框
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up is always consumed on this screen, so it never changes the volume here. Only
        // the dev environment opens the dialog for switching the server address.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (Constants.isDevEnv()) {
                UpdateUrlDialog dialog = new UpdateUrlDialog(this);
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs the failure code and message, or the returned list, under one tag.
     */
    class MyOnResultListener implements OnResultListener {
        public MyOnResultListener() {
        }

        public void onFailure(String errorCode, String errorMsg) {
            LogUtil.i("MyOnResultListener", "onFailures" + errorCode + "s1" + errorMsg);
        }

        public void onSuccess(List<ShippingNoteInfo> list) {
            LogUtil.i("MyOnResultListener", "onSuccess" + list.toString());
        }
    }

    /**
     * Same logging as MyOnResultListener, with "Start" added to each message.
     */
    class MyOnResultListenerStart implements OnResultListener {
        public MyOnResultListenerStart() {
        }

        public void onFailure(String errorCode, String errorMsg) {

            LogUtil.i("MyOnResultListener", "onFailuresStart" + errorCode + "s1" + errorMsg);
        }

        public void onSuccess(List<ShippingNoteInfo> list) {
            LogUtil.i("MyOnResultListener", "onSuccessStart" + list.toString());
        }
    }

    /**
     * Same logging as MyOnResultListener, with "Stop" added to each message.
     */
    class MyOnResultListenerStop implements OnResultListener {
        public MyOnResultListenerStop() {
        }

        public void onFailure(String errorCode, String errorMsg) {

            LogUtil.i("MyOnResultListener", "onFailuresStop" + errorCode + "s1" + errorMsg);
        }

        public void onSuccess(List<ShippingNoteInfo> list) {
            LogUtil.i("MyOnResultListener", "onSuccessStop" + list.toString());
        }
    }

    /**
     * Logs the shipping-note list on both failure and success; on failure the error code and
     * message are not logged.
     */
    class SendOnResultListener implements OnSendResultListener {
        SendOnResultListener() {
        }

        public void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list) {

            LogUtil.i("SendOnResultListener", "onFailures" + list.toString());
        }

        public void onSuccess(List<ShippingNoteInfo> list) {

            LogUtil.i("SendOnResultListener", "onSuccess" + list.toString());
        }
    }
}
