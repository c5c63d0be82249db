/*
 * Continues a flow that already holds an SMS code, a token and a phone number passed as intent
 * extras. It shows the phone masked and asks for an account name. On "next" the name and SMS code
 * go to ForgetPwdPresenter, which answers through onSuccess(String). On "check_account_name"
 * ModifyPwdActivity opens with the code, the name and the presenter's current token. A clear icon
 * inside the field is visible only while the field has text and focus.
 */
package com.renvalia.app.viewpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.presenter.ForgetPwdPresenter;

import org.json.JSONObject;

public class FetchSmsCodeActivity extends BaseActivity implements IRegistView {

    private ForgetPwdPresenter forgetPwdPresenter;
    private TextView fetchPhoneTv;
    private EditText AccountNameEt;
    private Button nextBtn;
    private ImageView verfySmsIv;

    /**
     * Captured at click time and forwarded in onSuccess, so edits made after the check do not
     * change what is passed on.
     */
    private String AccountName;


    /**
     * 短信验证码
     */
    private String smsCode;

    /**
     * 手机
     */
    private String mobile;

    /**
     * token
     */
    private String token;

    @Override
    public void initViews() {
        forgetPwdPresenter = new ForgetPwdPresenter(this);
        setContentView(R.layout.activity_fetch_smscode);
        nextBtn = (Button) findViewById(R.id.next_btn);
        AccountNameEt = (EditText) findViewById(R.id.verfiy_edit_text);
        verfySmsIv = (ImageView) findViewById(R.id.verfiy_edit_text_iv);
        fetchPhoneTv = (TextView) findViewById(R.id.fetch_phone_tv);
    }

    @Override
    public void initListeners() {
        AccountNameEt.addTextChangedListener(verfySmsIvWatcher);

        AccountNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus hides the clear icon; gaining focus shows it only if the field
                // already has text.
                if (!b) {
                    verfySmsIv.setVisibility(View.GONE);
                } else {
                    if ("".equals(AccountNameEt.getText().toString())) {
                    } else {
                        verfySmsIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        verfySmsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountNameEt.setText("");
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountName = AccountNameEt.getText().toString();
                // Only fully empty input is stopped here; whitespace passes to the presenter.
                if (AccountName.equalsIgnoreCase("")) {
                    showToast("用户名或账户代码不能为空");
                    return;
                }
                if (!checkNetConnected(true))
                    return;
                // The outcome comes back through onSuccess(String) as a message key, not as a
                // return value.
                forgetPwdPresenter.checkAccountName(AccountName, smsCode);
            }
        });

    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        token = bundle.getString("token");
        smsCode = bundle.getString("smsCode");
        mobile = bundle.getString("mobile");
        // Masks the middle digits, e.g. "12345678901" becomes "123****8901"; the extras must exist
        // and mobile needs at least 11 characters or substring throws.
        fetchPhoneTv.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
        // The presenter keeps the token from here on; onSuccess reads it back from the presenter
        // rather than from this field.
        forgetPwdPresenter.setToken(token);
    }

    private TextWatcher verfySmsIvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Keeps the clear icon in step with typing and with the clear button, which empties
            // the field.
            if (editable.length() <= 0) {
                verfySmsIv.setVisibility(View.GONE);
            } else {
                verfySmsIv.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onVerifyCode(Bitmap bitmap, String key) {
    }

    @Override
    public void onSuccess(String action, JSONObject jsonObject) {


    }

    @Override
    public void onSuccess(String message) {
        hideProgressDialog();
        // Messages other than these two keys are ignored.
        if ("check_account_name".equals(message)) {
            Bundle mbundle = new Bundle();
            mbundle.putString("smsCode", smsCode);
            mbundle.putString("AccountName", AccountName);
            mbundle.putString("token", forgetPwdPresenter.getToken());
            startActivity(ModifyPwdActivity.class, mbundle);
        } else if ("check_account_name_error".equals(message)) {
            showToast("请输入正确的买家账户信息");
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing the dialog before destruction keeps it from outliving the activity's window.
        hideProgressDialog();
        super.onDestroy();
    }

}
