/*
 * Runs the second registration step: the launching intent supplies a token, mobile number, SMS
 * code and captcha code, and the user enters a user name and the password twice. Outside the
 * driver build, the user can also pick goods, brand and province lists in RegisterHelpActivity.
 * Each picked list returns as JSON, is parsed with Gson and shown as its first value plus a count.
 * The register click checks the input locally, then sends everything through registPresenter.
 * Results arrive in onSuccess as string keys: "regist" starts an automatic login through
 * loginPresenter, and "login_pwd" opens MainActivity and closes this screen.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.base.IUserLoginView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.CommonRegisterBean;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;
import com.renvalia.app.presenter.LoginPresenter;
import com.renvalia.app.presenter.RegistPresenter;
import com.renvalia.app.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterNextAcitivty extends BaseActivity implements IRegistView,
        IUserLoginView {
    private EditText userNameEt; // 用户名
    private EditText phoneNumEt; // 手机号码输入框
    private EditText pwdEt; // 密码输入框
    private EditText confirmPwdEt; // 二次确认密码输入框
    private Button registerBtn; // 注册按钮
    private ImageView pwdShowIv; // 密码显示图标
    private ImageView confirmPwdShowIv; // 密码显示图标
    private ImageView passwordEditTextIv; // 叉叉图标
    private ImageView userNameEditTextIv; // 叉叉图标
    private ImageView passwordConfirmEditTextIv; // 叉叉图标
    private RegistPresenter registPresenter; // 注册actionPresenter

    /**
     * smsCode, token, mobile and verfynum are filled only from the intent extras in initData and
     * are sent as they are; the user cannot edit them here.
     */
    private String smsCode; // 验证码
    private String token; // token
    private String mobile; // 手机号
    private String verfynum; // 图形验证码
    private LoginPresenter loginPresenter; // 登录actionPresenter
    private View hideSoftboardAssist;
    /**
     * These start as empty lists, so if nothing is picked, Gson serializes each as "[]" in the
     * register request.
     */
    public List<CommonRegisterBean> goodsList = new ArrayList<>();
    public List<CommonRegisterBean> branchList = new ArrayList<>();
    public List<CommonRegisterBean> provinceList = new ArrayList<>();


    private TextView mTextViewBrand;
    private TextView mTextViewBrand2;
    private TextView mTextViewBrand2Num;
    private TextView mTextViewCategory;
    private TextView mTextViewCategory2;
    private TextView mTextViewCategory2Num;
    private TextView mTextViewCity;
    private TextView mTextViewCity2;
    private TextView mTextViewCity2Num;

    private LinearLayout mLinearLayoutCategory;
    private LinearLayout mLinearLayoutCity;
    private LinearLayout mLinearLayoutBrand;

    private RelativeLayout mRelativeLayoutBrand;
    private RelativeLayout mRelativeLayoutCategory;
    private RelativeLayout mRelativeLayoutCity;

    /**
     * These request codes tell onActivityResult and handleView which picker returned, so each one
     * must stay distinct.
     */
    private static final int requestGoods = 2;
    private static final int requestBranch = 3;
    private static final int requestProvince = 4;

    @Override
    public void initViews() {
        // Both presenters are created before the layout is set because initData calls
        // registPresenter.setToken, so initViews must run before initData.
        registPresenter = new RegistPresenter(this);
        loginPresenter = new LoginPresenter(this);
        setContentView(R.layout.activity_register_next);
        phoneNumEt = ((EditText) findViewById(R.id.phone_number_edit_text));
        pwdEt = ((EditText) findViewById(R.id.password_edit_text));
        userNameEt = findViewById(R.id.user_name_edit_text);
        confirmPwdEt = ((EditText) findViewById(R.id.password_confirm_edit_text));
        registerBtn = ((Button) findViewById(R.id.register_btn));
        pwdShowIv = ((ImageView) findViewById(R.id.password_show_iv));
        confirmPwdShowIv = ((ImageView) findViewById(R.id.password_confirm_show_iv));
        passwordEditTextIv = ((ImageView) findViewById(R.id.password_edit_text_iv));
        userNameEditTextIv = ((ImageView) findViewById(R.id.user_name_edit_text_iv));
        passwordConfirmEditTextIv = ((ImageView) findViewById(R.id.password_confirm_edit_text_iv));
        hideSoftboardAssist = findViewById(R.id.hide_softboard_assist_view);


        mLinearLayoutCategory = findViewById(R.id.line_category);
        mLinearLayoutCity = findViewById(R.id.line_city);
        mLinearLayoutBrand = findViewById(R.id.line_brand);
        // The driver build hides all three picker rows, so its lists stay empty and are sent as
        // "[]".
        if (Constants.isDriverApp()) {
            mLinearLayoutCategory.setVisibility(View.GONE);
            mLinearLayoutCity.setVisibility(View.GONE);
            mLinearLayoutBrand.setVisibility(View.GONE);
        }
        mRelativeLayoutBrand = findViewById(R.id.rl_brand);
        mRelativeLayoutCategory = findViewById(R.id.rl_category);
        mRelativeLayoutCity = findViewById(R.id.rl_city);
        mTextViewBrand = findViewById(R.id.tv_brand);
        mTextViewBrand2 = findViewById(R.id.tv_brand2);
        mTextViewBrand2Num = findViewById(R.id.tv_brand2_num);
        mTextViewCategory = findViewById(R.id.tv_category);
        mTextViewCategory2 = findViewById(R.id.tv_category2);
        mTextViewCategory2Num = findViewById(R.id.tv_category2_num);
        mTextViewCity = findViewById(R.id.tv_city);
        mTextViewCity2 = findViewById(R.id.tv_city2);
        mTextViewCity2Num = findViewById(R.id.tv_city2_num);

        TextView mTextView = findViewById(R.id.tv_welcome);
        if (Constants.isDriverApp()) {
            mTextView.setText(R.string.tv_current_driver);
        } else {
            mTextView.setText(R.string.tv_current_buyer);
        }
    }

    @Override
    public void initListeners() {
        userNameEt.addTextChangedListener(userNameEtWatcher);
        // Losing focus hides the clear icon and asks the presenter to check the typed name; a
        // taken name comes back through onSuccess as "check_account" and shows a toast.
        userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userNameEditTextIv.setVisibility(View.GONE);
                    registPresenter.checkAccountName(userNameEt.getText().toString());
                } else {
                    // Regaining focus shows the clear icon again only when there is text, matching
                    // what the text watcher would show.
                    if (!"".equals(userNameEt.getText().toString())) {
                        userNameEditTextIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        userNameEditTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires userNameEtWatcher, which hides the clear icon
                // because the length drops to 0.
                userNameEt.setText("");
            }
        });

        pwdEt.addTextChangedListener(pwdEtWatcher);
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password clear icon follows the same rule as the user name icon: hidden
                // without focus, shown with focus only when text exists.
                if (!hasFocus) {
                    passwordEditTextIv.setVisibility(View.GONE);
                } else {
                    if (!"".equals(pwdEt.getText().toString()))
                        passwordEditTextIv.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordEditTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEt.setText("");
            }
        });

        confirmPwdEt.addTextChangedListener(confirmPwdEtWatcher);
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    passwordConfirmEditTextIv.setVisibility(View.GONE);
                } else {
                    if (!"".equals(confirmPwdEt.getText().toString()))
                        passwordConfirmEditTextIv.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordConfirmEditTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPwdEt.setText("");
            }
        });
        //密码显示图标点击监听
        pwdShowIv.setOnClickListener(new View.OnClickListener() {
            // Each toggle listener keeps its own flag, starting false; the first click shows plain
            // text and the second hides it again.
            private boolean ishown = false; // 是否显示

            @Override
            public void onClick(View v) {
                ishown = !ishown;
                if (ishown) {//选中了
                    pwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_show));
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_hidden));
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // text.
                pwdEt.setSelection(pwdEt.getText().length());
            }
        });

        //二次密码显示图标点击监听
        confirmPwdShowIv.setOnClickListener(new View.OnClickListener() {
            private boolean ishown = false; // 是否显示

            @Override
            public void onClick(View v) {
                ishown = !ishown;
                if (ishown) {//选中了
                    confirmPwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_show));
                    confirmPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    confirmPwdShowIv.setImageDrawable(getResources().getDrawable(R.drawable.pwd_hidden));
                    confirmPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The caret is restored here for the same reason as in the password toggle.
                confirmPwdEt.setSelection(confirmPwdEt.getText().length());
            }
        });

        // 注册按钮点击监听
        registerBtn.setOnClickListener(registerBtnListener);

        hideSoftboardAssist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        // Each picker row opens RegisterHelpActivity with a type extra naming the list to choose
        // and its own request code, so the result can be routed back.
        mLinearLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterNextAcitivty.this, RegisterHelpActivity.class);
                intent.putExtra("type", "helper_goods");
                startActivityForResult(intent, requestGoods);
            }
        });
        mLinearLayoutBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterNextAcitivty.this, RegisterHelpActivity.class);
                intent.putExtra("type", "helper_branch");
                startActivityForResult(intent, requestBranch);
            }
        });
        mLinearLayoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterNextAcitivty.this, RegisterHelpActivity.class);
                intent.putExtra("type", "helper_province");
                startActivityForResult(intent, requestProvince);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the earlier selection and its display unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String list = data.getStringExtra("list");
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds CommonRegisterBean objects instead
        // of generic maps; a missing "list" extra parses to null, and handleView ignores null.
        List<CommonRegisterBean> tempList = gson.fromJson(list, new TypeToken<List<CommonRegisterBean>>() {
        }.getType());
        handleView(tempList, requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the whole stored list for the matching picker rather than merging, then swaps the
     * placeholder text for a summary. For example, three picks whose first value is "A" show "A"
     * and "+3".
     */
    private void handleView(List<CommonRegisterBean> list, int requestCode) {
        if (list == null) {
            return;
        }
        switch (requestCode) {
            case requestGoods:
                goodsList = list;
                mRelativeLayoutCategory.setVisibility(View.VISIBLE);
                mTextViewCategory.setVisibility(View.GONE);
                // Only the first entry's value is shown; the count label carries the size of the
                // whole list.
                mTextViewCategory2.setText(list.get(0).getValue());
                mTextViewCategory2Num.setText("+" + list.size());
                break;
            case requestBranch:
                branchList = list;
                mRelativeLayoutBrand.setVisibility(View.VISIBLE);
                mTextViewBrand.setVisibility(View.GONE);
                mTextViewBrand2.setText(list.get(0).getValue());
                mTextViewBrand2Num.setText("+" + list.size());
                break;
            case requestProvince:
                provinceList = list;
                mRelativeLayoutCity.setVisibility(View.VISIBLE);
                mTextViewCity.setVisibility(View.GONE);
                mTextViewCity2.setText(list.get(0).getValue());
                mTextViewCity2Num.setText("+" + list.size());
                break;
        }
    }

    @Override
    public void initData() {
        // 获取传递的参数
        Bundle extras = getIntent().getExtras();
        // Extras are read straight from the intent, so this screen expects to be started with a
        // Bundle holding these keys.
        token = extras.getString("token");
        // 设置token
        registPresenter.setToken(token);
        mobile = extras.getString("mobile"); // 手机号
        smsCode = extras.getString("smsCode"); // 验证码
        verfynum = extras.getString("captchaCode"); // 注册图形验证码

        // 回显手机号
        phoneNumEt.setText(mobile);
    }

    @Override
    protected void onDestroy() {
        // Only loginPresenter is detached here; the progress dialog is dismissed so it does not
        // outlive the activity.
        loginPresenter.detachView(this);
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * 注册按钮单击事件监听
     */
    private View.OnClickListener registerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click that Util.isFastClick reports as too quick is dropped, so it cannot start a
            // second request.
            if (Util.isFastClick()) {
                return;
            }

            String mobile = phoneNumEt.getText().toString(); // 手机号
            String pwd = pwdEt.getText().toString(); // 用户密码
            String userName = userNameEt.getText().toString(); // 用户名
            String confirmPwd = confirmPwdEt.getText().toString(); // 二次确认密码
            // Checks run in order and stop at the first failure, so only one toast shows. Empty
            // fields are checked first, then the phone format, then user name and password rules,
            // then whether the two passwords match, and finally the network.
            if (TextUtils.isEmpty(mobile)) {
                showToast(R.string.login_error_4);
                return;
            }
            if (TextUtils.isEmpty(userName)) {
                showToast("用户名不能为空");
                return;
            }
            // The trim check also rejects a password made only of spaces.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd.trim())) {
                showToast(R.string.login_error_2);
                return;
            }
            if (TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(confirmPwd.trim())) {
                showToast(R.string.confirm_password_null_error);
                return;
            }
            // A result of 0 from convertToPhoneNum means the mobile text could not be used as a
            // phone number.
            if (Util.convertToPhoneNum(mobile) == 0) {
                showToast(R.string.login_error_3);
                return;
            }

            if (!Util.validLength(userName)) {
                showToast("请输入6-20位用户名");
                return;
            }

            // find() accepts a match of PwdRex anywhere in the password, and the length check
            // below must also pass.
            if (!Constants.PwdRex.matcher(pwd).find()) {
                showToast(R.string.register_pwd_limit_error);
                return;
            }
            if (!Util.validLength(pwd)) {
                showToast(R.string.register_pwd_limit_error);
                return;
            }
            if (!pwd.equals(confirmPwd)) {
                showToast(R.string.confirm_pwd_error);
                return;
            }

            if (!checkNetConnected(true)) {
                return;
            }

            // This dialog is closed in onError, onSuccess or onException, whichever the presenter
            // calls.
            showProgressDialog(R.string.register_ing);
            Gson gson = new Gson();
            // The three selection lists go out as JSON strings, together with the SMS and captcha
            // codes taken from the intent.
            registPresenter.regist(mobile, userName, pwd, smsCode, verfynum, gson.toJson(goodsList), gson.toJson(branchList), gson.toJson(provinceList));
        }
    };

    @Override
    public void onError(String errorMsg, String method, String code) {
        // Every error closes the dialog and shows the server message; only a failed "regist" with
        // code 020004 also opens UpgradeActivity, passing the mobile number from the intent.
        hideProgressDialog();
        showToast(errorMsg);
        if ("regist".equals(method)) {
            if ("020004".equals(code)) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                startActivity(UpgradeActivity.class, bundle);
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        // The result string names which request finished, so one callback serves registration,
        // login and the account-name check.
        hideProgressDialog();
        if ("regist".equals(result)) {// 注册成功
            // The login uses the mobile and password still in the fields, which are the same
            // values just validated and registered.
            String mobile = phoneNumEt.getText().toString();
            String password = pwdEt.getText().toString();
            // 注册成功后自动签入
            showProgressDialog(R.string.login_ing, true, true);
            loginPresenter.login(mobile, password, null);
        } else if ("login_pwd".equals(result)) {// 登录成功
            // CLEAR_TOP brings MainActivity forward and removes the activities above it in the
            // task. The login event is then posted, and this screen finishes so Back does not
            // return to registration.
            startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
            EventBus.getDefault().post(new MessageEvent("type_user_login_in", "-1"));
            finish();
        } else if ("check_account".equals(result)) {
            showToast("用户名已存在");
        }
    }

    @Override
    public void onException(Throwable t) {
        hideProgressDialog();
        // Network-level failures show one generic toast instead of a server message.
        showToast(getString(R.string.toast_net_error));
    }


    /**
     * The interface requires these callbacks, but this screen ignores them.
     */
    @Override
    public void onCheckCode(VerifyCodeBean bean) {
    }

    @Override
    public void onVerifyCode(Bitmap bitmap, String message) {
    }

    @Override
    public void wechatLogin(List<UserEntity> userEntities) {
    }

    @Override
    public void onSuccess(String message, JSONObject object) {
    }

    @Override
    public void loginException(Throwable t) {
    }
    /**
     * 密码监听器
     */
    private TextWatcher pwdEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear icon shows only while the field has text; this also runs for setText(""),
            // so the icon hides after clearing.
            if (editable.length() <= 0) {
                passwordEditTextIv.setVisibility(View.GONE);
            } else {
                passwordEditTextIv.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 用户名监听器
     */
    private TextWatcher userNameEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The user name clear icon uses the same rule as the password watcher.
            if (editable.length() <= 0) {
                userNameEditTextIv.setVisibility(View.GONE);
            } else {
                userNameEditTextIv.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 二次密码监听器
     */
    private TextWatcher confirmPwdEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The confirm clear icon uses the same rule, keeping all three fields consistent.
            if (editable.length() <= 0) {
                passwordConfirmEditTextIv.setVisibility(View.GONE);
            } else {
                passwordConfirmEditTextIv.setVisibility(View.VISIBLE);
            }
        }
    };

}
