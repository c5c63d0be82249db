/*
 * Signs a user in with a phone number, an image captcha and an SMS code. Each request goes to
 * LoginPresenter, and results come back through the IUserLoginView callbacks. initData asks for
 * the captcha, which arrives in onCheckCode as a VerifyCodeBean. The SMS-code button fills in and
 * sends that same bean, and so does the login button, so neither can proceed until the bean
 * exists. onSuccess and onError switch on a type string, "get_sms_code" or "login_sms": a sent
 * code starts a 60-second countdown, and a login opens a home screen chosen by app flavor and user
 * role.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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
import com.renvalia.app.base.IUserLoginView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.LoginPresenter;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.Util;
import com.renvalia.app.viewpage.union.CarrierMainActivity;
import com.renvalia.app.viewpage.union.SellerMainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the user-select dialog's click listener, so a tap on an account in that dialog
 * arrives in onDetail.
 */
public class SmsLoginActivity extends BaseActivity implements IUserLoginView, MoreUserAdapter.HolderClickListener{

    private LoginPresenter loginPresenter;

    //记录勾选框选中状态
    private boolean mIsChecked = false;

    private EditText phoneNumEt;
    private ImageView verfyImg;
    private EditText verfyEt; // Verify text;

    private UserSelectDialog userDialog;

    private EditText verfySmsEt; // verfy sms
    private EditText verfyEditEt; // verfy text
    private TextView agreementShowTv;
    private Button fetchVerifyCodeBtn;
    private Button loginBtn;
    private ImageView phoneNumberClearIv,verifyCodeTextIv, verifyEditTextIv;
    private View hideSoftboardAssit;
    /**
     * The agreement checkbox; its state is copied into mIsChecked, which the login button checks
     * first.
     */
    private CheckBox mCheckBox;

    /**
     * Captcha data from onCheckCode, null until it arrives; both buttons stop with a toast while
     * it is null. The one object is overwritten and reused for every SMS-code and login request.
     */
    private VerifyCodeBean verifyCodeBean;

    /**
     * 60,000 ms, the wait before another SMS code can be requested, counted down in 1,000 ms ticks
     * by fetchVerfiyTimer.
     */
    private static final int CODE_SPACE_TIME = 1000 * 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_sms_login);
        phoneNumEt = (EditText) findViewById(R.id.phone_number_edit_text);
        verfySmsEt = (EditText) findViewById(R.id.verfiy_edit_text);
        verfyImg = (ImageView) findViewById(R.id.verfiy_code_img);
        verfyEt = (EditText) findViewById(R.id.verify_code_text);
        // Uses the same view id as verfySmsEt, so both fields point to one input: the text read at
        // login is the text this focus listener and clear icon act on.
        verfyEditEt = (EditText) findViewById(R.id.verfiy_edit_text);
        agreementShowTv = (TextView) findViewById(R.id.agreement_show);
        fetchVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        phoneNumberClearIv = (ImageView) findViewById(R.id.phone_number_clear_iv);
        verifyCodeTextIv = (ImageView) findViewById(R.id.verify_code_text_iv);
        verifyEditTextIv = (ImageView) findViewById(R.id.verfiy_edit_text_iv);
        hideSoftboardAssit = findViewById(R.id.hide_softboard_assist_view);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        //手机注册入口isBuyerApp显示、合作伙伴app,不显示
        if(!Constants.isBuyerApp()){
            findViewById(R.id.tel_register_tv).setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
       // Both the checkbox and the flag are set here, because the checked-change listener that
       // would sync mIsChecked is only attached further down.
       if (Constants.isDevEnv()) {
           mCheckBox.setChecked(true);
           mIsChecked = true;
       }

        findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tel_register_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });

        agreementShowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsLoginActivity.this.context, WebviewActivity.class);
                intent.putExtra("web_url", UrlConstants.getUserPrivate() + "?back=true&native=true");
                startActivity(intent);
            }
        });

        // Each clear icon shows only when its field gains focus while holding text, and hides on
        // focus loss. It does not react to typing, so an icon stays hidden if text is entered
        // after focus.
        verfyEditEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得 焦点
                if(!hasFocus){
                    verifyEditTextIv.setVisibility(View.GONE);
                } else {
                    if(!"".equals(verfyEditEt.getText().toString())){
                        verifyEditTextIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        verfyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得 焦点
                if(!hasFocus){
                    verifyCodeTextIv.setVisibility(View.GONE);
                }else{
                    if(!"".equals(verfyEt.getText().toString())){
                        verifyCodeTextIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        verifyCodeTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verfyEt.setText("");
            }
        });

        verifyEditTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verfyEditEt.setText("");
            }
        });

        phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得 焦点
                if(!hasFocus){
                    phoneNumberClearIv.setVisibility(View.GONE);
                }else{
                    if(!"".equals(phoneNumEt.getText().toString())){
                        phoneNumberClearIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        verfyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the request made in initData, so tapping the image replaces the captcha
                // and its bean.
                loginPresenter.fetchVerifySMSLogin();
            }
        });

        phoneNumberClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumEt.setText("");
            }
        });

        loginBtn.setOnClickListener(loginBtnListener);
        fetchVerifyCodeBtn.setOnClickListener(fetchSmsListener);

        hideSoftboardAssit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Keeps mIsChecked in step with user taps after the dev-only preset above.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsChecked = true;
                } else {
                    mIsChecked = false;
                }
            }
        });
    }

    @Override
    public void initData() {
        // The presenter must exist before the fetch below; the click listeners read loginPresenter
        // only when tapped.
        loginPresenter = new LoginPresenter(this);
        this.presenter = loginPresenter;
        loginPresenter.fetchVerifySMSLogin();
    }

    @Override
    public void onSuccess(String type) {
        hideProgressDialog();
        switch (type){

            case "login_sms":
                // Single-role flavors always go to MainActivity and finish this screen. The union
                // and buyer flavors choose by the current user's role instead.
                if(Constants.isDriverApp() || Constants.isSellerApp() || Constants.isCarrierApp()){
                    startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
                    finish();
                }else if(Constants.isUnionApp() || Constants.isBuyerApp()){
                    //联盟版登录成功后，根据角色显示首个tab页面
                    UserEntity userLogin = UserManager.getInstance().getCurrentUser();
                    // Roles are tested in the order seller, carrier, buyer, and the first match
                    // wins. With no user, or none of the three roles, nothing opens and this
                    // screen stays. NEW_TASK with CLEAR_TASK clears the whole task, this activity
                    // included, so no finish call is needed there.
                    if(userLogin != null){
                        if(userLogin.isSeller()){
                            SharedPreferencesUtils.saveSwitchApp("seller");
                            startActivity(SellerMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);

                        }else if(userLogin.isCarrier()){
                            SharedPreferencesUtils.saveSwitchApp("carrier");
                            startActivity(CarrierMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                        }else if(userLogin.isBuyer()){
                            SharedPreferencesUtils.saveSwitchApp("buyer");
                            startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                            EventBus.getDefault().post(new MessageEvent("type_user_login_in", "-1"));
                        }
                    }
                }
                break;
            case "get_sms_code"://倒计时读秒逻辑控制
                // Set before starting the timer so the button reads 60 at once, before the first
                // tick rewrites it.
                fetchVerifyCodeBtn.setText("重新获取(60)");
                fetchVerfiyTimer.start();
                fetchVerifyCodeBtn.setEnabled(false);
                break;
        }
    }

    @Override
    public void onVerifyCode(Bitmap bitmap, String type) {
        // Only the "fetch_verfiy_code" type updates the image; a null bitmap leaves the current
        // image in place.
        if ("fetch_verfiy_code".equals(type)) {
            if(bitmap != null)
                verfyImg.setImageBitmap(bitmap);

        }
    }


    @Override
    public void onException(Throwable e) {
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }

    @Override
    public void wechatLogin(List<UserEntity> userEntityList) {
        hideProgressDialog();
        if(userEntityList != null && !userEntityList.isEmpty()){
            // Opens the account picker only for a non-empty list; each selection calls back into
            // onDetail.
            userDialog = new UserSelectDialog(this, userEntityList, this::onDetail);
            userDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick touches views after destruction, and dismisses the dialog
        // so its window is not left attached.
        fetchVerfiyTimer.cancel();
        if(userDialog != null && userDialog.isShowing()){
            userDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckCode(VerifyCodeBean verifyCodeBean) {
        this.verifyCodeBean = verifyCodeBean;
        // Keeps only the text after the first comma: "prefix,XYZ" yields "XYZ". With no comma,
        // indexOf gives -1, so the whole string is decoded.
        String image = verifyCodeBean.getImage();
        verfyImg.setImageBitmap(Util.base64ToBitmap(image.substring(image.indexOf(",") + 1), 0));
    }
    private View.OnClickListener fetchSmsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in order: phone filled, phone parses (0 from convertToPhoneNum means
            // invalid), network up, captcha typed, captcha bean loaded. The first failure shows a
            // toast and stops.
            hideSoftKeyboard();
            String phoneNumber = phoneNumEt.getText().toString();

            String verifyCode = verfyEt.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast(R.string.login_error_4);
                return ;
            }

            if(Util.convertToPhoneNum(phoneNumber)==0){
                showToast("手机号错误");
                return ;
            }

            if (!checkNetConnected(true)) {
                return;
            }
            if(TextUtils.isEmpty(verifyCode)){
                showToast(R.string.verfy_null_error2);
                return;
            }
            if (verifyCodeBean == null) {
                showToast(R.string.verfy_null_error2);
                return;
            }
            if (verifyCodeBean != null) {
                // For this request both captchaCode and code carry the typed captcha. The login
                // button later overwrites code with the SMS code.
                verifyCodeBean.setMobile(phoneNumber);
                verifyCodeBean.setCaptchaCode(verifyCode);
                verifyCodeBean.setCode(verifyCodeBean.getCaptchaCode());
            }
            // The image is cleared so the captcha picture is not sent back with the request. It
            // also means the bean no longer holds one.
            verifyCodeBean.setImage(null);
            loginPresenter.fetchSMSCode(verifyCodeBean);
        }
    };

    @Override
    public void onError(String msg, String type, String tag) {
        switch (type) {
            // Unlike the login case, this one hides no progress dialog, because the SMS-code
            // request never shows one.
            case "get_sms_code":
                showToast(msg);
                break;
            case "login_sms":
                hideProgressDialog();
                showToast(msg);
                break;
            default:
                showToast("" + msg);
                break;
        }
    }

    @Override
    public void onDetail(UserEntity userEntity) {
        // The mobile comes from the number last sent with an SMS code request or a login, not
        // from the phone field now.
        userEntity.setMobile(verifyCodeBean.getMobile());
        // The same mobile is stored under "app_user_phone" before the chosen account is logged in.
        SharedPreferencesUtils.setParam("app_user_phone", verifyCodeBean.getMobile());
        loginPresenter.chooseUserLogin(userEntity);
    }

    @Override
    public void loginException(Throwable error) {

    }

    private View.OnClickListener loginBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideSoftKeyboard();
            // Login stops early, in order, on: unticked agreement, a fast repeat click, empty
            // phone, empty SMS code, invalid phone, empty captcha, no network, or no captcha bean.
            if (!mIsChecked) {
                showToast(R.string.login_error_6);
                return;
            }
            if (Util.isFastClick()) {
                return;
            }
            String phonenumber = phoneNumEt.getText().toString();
            String smsVerfyCode = verfySmsEt.getText().toString();
            String verifyCode = verfyEt.getText().toString();
            if (phonenumber.equalsIgnoreCase("")) {
                showToast("手机号不能为空");
                return;
            }

            if (smsVerfyCode.equalsIgnoreCase("")) {
                showToast(R.string.verfy_null_error);
                return;
            }
            if(Util.convertToPhoneNum(phonenumber)==0){
                showToast("手机号错误");
                return ;
            }
            if(TextUtils.isEmpty(verifyCode)){
                showToast(R.string.verfy_null_error2);
                return;
            }
            if (!checkNetConnected(true)) {
                return;
            }
            if (verifyCodeBean == null) {
                showToast(R.string.verfy_null_error2);
                return;
            }
            // Shown only after every check passes. onSuccess, onException or the "login_sms" error
            // case hides it.
            showProgressDialog(R.string.login_ing, true, true);

            verifyCodeBean.setMobile(phonenumber);
            // code now holds the SMS code, replacing the captcha value an earlier SMS request put
            // there.
            verifyCodeBean.setCode(smsVerfyCode);
            verifyCodeBean.setImage(null);
            loginPresenter.loginBySms(verifyCodeBean);
        }
    };

    private CountDownTimer fetchVerfiyTimer = new CountDownTimer(CODE_SPACE_TIME,
            1000) {

        @Override
        public void onTick(long l) {
            fetchVerifyCodeBtn.setEnabled(false);
            // Whole seconds remain, rounded down: 42,300 ms left shows "(42)". The button is
            // disabled on every tick and re-enabled only in onFinish.
            fetchVerifyCodeBtn.setText("重新获取(" + l / 1000 + ")");
            fetchVerifyCodeBtn.setTextColor(getResources().getColor(R.color.login_gray));
        }

        @Override
        public void onFinish() {
            fetchVerifyCodeBtn.setEnabled(true);
            fetchVerifyCodeBtn.setText(R.string.register_get_verfiy_code);
            fetchVerifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
        }
    };
}
