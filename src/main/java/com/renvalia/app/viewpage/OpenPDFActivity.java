/*
 * Shows a document by loading a bundled pdf.html page into a BridgeWebView and passing the "url"
 * extra as the page's query string.
 */
package com.renvalia.app.viewpage;

import android.os.Bundle;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.jsbridge.BridgeWebView;

public class OpenPDFActivity extends BaseActivity {
    @Override
    public void initViews() {
        setContentView(R.layout.activity_common_web);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        BridgeWebView webView = (BridgeWebView) findViewById(R.id.bridge_web_view);
        webView.loadUrl("file:///android_asset/pdf.html?" + url);

    }

    @Override
    public void initData() {


    }

    @Override
    public void initListeners() {


    }
}
