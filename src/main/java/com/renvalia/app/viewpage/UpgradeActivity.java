/*
 * Shows a phone number passed in the intent extras with its middle digits masked, above a radio
 * group of options. Of these options, only the login choice is acted on: the "next" button
 * forwards the same extras to LoginActivity, clearing activities above it. The IRegistView
 * callbacks do nothing here.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.IRegistView;

import org.json.JSONObject;

public class UpgradeActivity extends BaseActivity implements IRegistView {

    private Button upgradeNextBtn;
    private TextView fetchPhoneTv;
    private RadioGroup upgradeRg;
    private String mobile;


    @Override
    public void initViews() {
        setContentView(R.layout.activity_upgrade);
        fetchPhoneTv = (TextView) findViewById(R.id.fetch_phone_tv);
        upgradeRg = (RadioGroup) findViewById(R.id.upgrade_rg);
        upgradeNextBtn = (Button) findViewById(R.id.upgrade_next_btn);
    }


    @Override
    public void initListeners() {
        upgradeNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = upgradeRg.getCheckedRadioButtonId();
                // Only R.id.login_cb is handled; any other selection, or none (-1), leaves the
                // button with no effect.
                switch (checkedId) {
                    case R.id.login_cb: // login
                        Bundle bundle = getIntent().getExtras();
                        startActivity(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        mobile = bundle.getString("mobile");
        // Needs extras holding a "mobile" of at least 11 characters, or substring throws.
        // "12345678901" shows as "123****8901".
        fetchPhoneTv.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onVerifyCode(Bitmap bitmap, String tag) {

    }


    @Override
    public void onSuccess(String type, JSONObject jb) {

    }
}
