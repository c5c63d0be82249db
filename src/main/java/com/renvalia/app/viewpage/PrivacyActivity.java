/*
 * Gates the first start on privacy consent. A returning user is forwarded at once; otherwise the
 * privacy page loads in a BridgeWebView with agree and cancel buttons. Agreeing records
 * umeng_init, starts the Umeng SDK and opens the driver guide or the app intro. Cancelling, or
 * pressing back on the page's first page, ends the application.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.jsbridge.BridgeHandler;
import com.renvalia.app.jsbridge.BridgeWebView;
import com.renvalia.app.jsbridge.CallBackFunction;
import com.renvalia.app.util.SharedPreferencesUtils;

public class PrivacyActivity extends AppCompatActivity {
    private BridgeWebView bridgeWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent was given on an earlier start: go on as the intro's enterApp() does.
        if (!(Boolean) SharedPreferencesUtils.getParam(SharedPreferencesUtils.FIRST_IN_KEY, true)) {
            // Buyer and union builds open MainActivity and the others open LoginActivity; finish()
            // and return keep this screen from showing.
            startActivity(new Intent(this, Constants.isBuyerApp() || Constants.isUnionApp() ? MainActivity.class : LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_privacy);
        bridgeWebview = (BridgeWebView) findViewById(R.id.webView);
        bridgeWebview.loadUrl(UrlConstants.getUserPrivate());
        Button agree = (Button) findViewById(R.id.btn_agree);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        if (Constants.VIVO_APP) {
            // Only builds with Constants.VIVO_APP register getMarketType, and a page call to it is
            // answered with "vivoMarket".
            bridgeWebview.registerHandler("getMarketType", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    function.onCallBack("vivoMarket");
                }
            });
        }

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before initUmengSDK runs, so the stored consent is in place
                // even if that call fails.
                SharedPreferencesUtils.setParam("umeng_init", true);
                BaseApplication.application.initUmengSDK();
                if (Constants.isDriverApp()) {
                    startActivity(new Intent(PrivacyActivity.this,GuidActivity.class));
                } else {
                    startActivity(new Intent(PrivacyActivity.this, AppIntroActivity.class));
                }
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.application.finish();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back first walks the web page's history; only on its first page does it end the
        // application.
        if (bridgeWebview.canGoBack()) {
            bridgeWebview.goBack();
        } else {
            BaseApplication.application.finish();
            super.onBackPressed();
        }

    }
}
