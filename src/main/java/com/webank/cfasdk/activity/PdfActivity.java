/*
 * Displays a contract document by loading a fixed PDF reader page in the SDK web view and
 * injecting a script that tells the page what to render. start packs the form type, query type and
 * contract name into the intent. loadData builds the script from those extras plus the common
 * request fields, then loads the page, while the page's title and menu callbacks drive the title
 * bar.
 */
package com.webank.cfasdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.webank.cfasdk.R;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.components.CfaWebView;
import com.webank.cfasdk.components.TitleBar;
import com.webank.cfasdk.net.CommonReq;

import java.util.Map;

public class PdfActivity extends BaseActivity2 {
    private TitleBar titleBar;
    private CfaWebView webView;

    /**
     * Starts a plain activity with no result expected; the extra keys must match the ones read in
     * buildInjectedScript.
     */
    public static void start(Activity activity, String formType, String queryType, String contractName) {
        Intent intent = new Intent(activity, PdfActivity.class);
        intent.putExtra("form_type", formType);
        intent.putExtra("query_type", queryType);
        intent.putExtra("contract_name", contractName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cfa_pdf;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar = findViewById(R.id.titleBar);
        webView = findViewById(R.id.wv_pdf);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The injected script is set on the web view before the reader page URL is loaded.
        webView.setInjectedJS(buildInjectedScript());

        String url = CfaSDKConfig.get().getBaseUrl() + "cmbank-fe/mpa/appSdkPDFReader/index.html";
        webView.loadUrl(url);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleBar.setOnBackClickListener(this::finish);
        webView.setOnWebViewCustomCallback(new CfaWebView.WebViewCallback() {
            @Override
            public void onCfaLogin() {

            }

            @Override
            public void onTitleChanged(String title) {
                titleBar.setTitle(title);
            }

            @Override
            public void onMenuToggled(boolean show) {
                titleBar.setCloseButtonVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private String buildInjectedScript() {
        String formType = getIntent().getStringExtra("form_type");
        String queryType = getIntent().getStringExtra("query_type");
        String contractName = getIntent().getStringExtra("contract_name");
        // The common request fields form the JSON body, with formType and queryType added; a
        // common field of the same name would be overwritten.
        Map<String, String> attrMap = CommonReq.gen().toMap();
        attrMap.put("formType", formType);
        attrMap.put("queryType", queryType);

        String body = new Gson().toJson(attrMap);

        // The orderId from those common fields doubles as the value of the X-req-weup-seq header.
        String traceId = attrMap.get("orderId");

        //@formatter:off
        return "" +
            "(function() {" +
                "window.WebankCfaCommonPDFReader.renderPdf({" +
                    " title: " + new Gson().toJson(String.valueOf(contractName)) +
                    ",api:'" + CfaSDKConfig.get().getBaseUrl() + "efop-front/doc/queryFormDetail'" +
                    ",  headers: {'X-req-weup-seq':'" + traceId + "'}" +
                    ",  body: " + body +
                "})" +
            "})()";
        //@formatter:on
    }
}
