/*
 * Opens the URL given in the "web_url" extra in a bridge web view and exposes handlers the page
 * can call. "onBack" clears form data and closes the screen. When Constants.VIVO_APP is set,
 * "getMarketType" answers a fixed market name. The system back key walks the web history first and
 * closes only when none is left.
 */
package com.renvalia.app.viewpage;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.jsbridge.BridgeHandler;
import com.renvalia.app.jsbridge.BridgeWebView;
import com.renvalia.app.jsbridge.CallBackFunction;

public class WebviewActivity extends BaseActivity {


    private BridgeWebView bridgeWebview;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_renvalia_webview);
        bridgeWebview = findViewById(R.id.webView);

        String mIntentUrl = getIntent().getStringExtra("web_url");
        // With no URL, no handler is registered and nothing loads, leaving the view blank.
        if (null == mIntentUrl) return;
        bridgeWebview.registerHandler("onBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bridgeWebview.clearFormData();
                finish();
            }
        });
        if (Constants.VIVO_APP) {
            bridgeWebview.registerHandler("getMarketType", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    // vivoMarket vivo应用商店
                    function.onCallBack("vivoMarket");

                }
            });
        }
        bridgeWebview.loadUrl(mIntentUrl);
    }

    @Override
    public void onBackPressed() {
        // Goes back in page history while any exists; only at the first page does back close the
        // activity.
        if (bridgeWebview.canGoBack()) {
            bridgeWebview.goBack();
        } else {
            finish();

            super.onBackPressed();
        }
    }

    @Override
    public void initData() {


    }

    @Override
    public void initListeners() {


    }

}
