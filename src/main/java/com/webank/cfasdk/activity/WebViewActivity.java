/*
 * Hosts a general SDK web page given by the url extra, with a title bar whose back key steps back
 * in the web view and whose close key ends the screen. When the page reports a login, a two-minute
 * timer repeatedly verifies the token. A failed check clears the stored WebankToken and stops the
 * timer. Screenshot watching spans the activity's lifetime, and destroying the activity notifies
 * the SDK finish listener.
 */
package com.webank.cfasdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.webank.cfasdk.R;
import com.webank.cfasdk.WebankCfaSDK;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.components.CfaWebView;
import com.webank.cfasdk.components.TitleBar;
import com.webank.cfasdk.net.api.VerifyTokenApi;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.protect.ScreenshotGuard;
import com.webank.cfasdk.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class WebViewActivity
extends BaseActivity2 {
    private CfaWebView webView;
    private TitleBar titleBar;
    /**
     * Handle of the currently running token timer; each new login replaces it, and a verify error
     * disposes it.
     */
    private Disposable timerDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cfa_webview;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar = findViewById(R.id.titleBar);
        webView = findViewById(R.id.cfa_webview);
        titleBar.setCloseButtonVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        super.loadData();
        String url = getIntent().getStringExtra("url");
        LogUtil.trace("WebViewActivity","url: " + url);
        // An empty or missing url leaves the web view unloaded rather than failing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleBar.setOnBackClickListener(WebViewActivity.this::goBack);
        titleBar.setOnCloseClickListener(this::finish);
        webView.setOnWebViewCustomCallback(new CfaWebView.WebViewCallback() {
            @Override
            public void onCfaLogin() {
                LogUtil.trace("WebViewActivity","onH5LoginSuccess");
                // interval waits one full period first, so the first check comes 120 s after login
                // and then every 120 s; bindUntilEvent disposes it on DESTROY. Ticks arrive on the
                // computation scheduler, so verifyToken is called from that thread.
                Observable
                .interval(120L, TimeUnit.SECONDS, Schedulers.computation())
                .compose(WebViewActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onIntervalSubscribe)
                .subscribe(this::onIntervalTick);
            }

            @Override
            public void onTitleChanged(String title) {
                LogUtil.trace("WebViewActivity","title = " + title);
                titleBar.setTitle(title);
            }

            @Override
            public void onMenuToggled(boolean show) {
                titleBar.setCloseButtonVisibility(show ? View.VISIBLE : View.GONE);
            }

            private void onIntervalSubscribe(Disposable disposable) throws Exception {
                LogUtil.trace("WebViewActivity","interval accept");
                // The handle is stored so verifyToken's error path can stop the timer. Each login
                // callback starts a new interval and stops the earlier one, so only one runs.
                if (WebViewActivity.this.timerDisposable != null && !WebViewActivity.this.timerDisposable.isDisposed()) {
                    WebViewActivity.this.timerDisposable.dispose();
                }
                WebViewActivity.this.timerDisposable = disposable;
            }

            // The tick count is ignored; each tick issues one verify request.
            private void onIntervalTick(Long tick) throws Exception {
                WebViewActivity.this.verifyToken();
            }
        });
    }

    /**
     * System back is routed to the web view's own back handling instead of finishing, matching the
     * title bar back key.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        webView.handleBack();
    }

    private void verifyToken() {
        LogUtil.trace("WebViewActivity","verifyToken");
        ApiClient.getInstance().request(new VerifyTokenApi(WebViewActivity.this, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object rspData) {

            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                LogUtil.info("WebViewActivity","verifyToken onError, clear WebankToken");
                // Clearing the token and disposing the timer stop further periodic checks until
                // the page reports a new login.
                CfaSDKConfig.get().setWebankToken("");
                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the whole BaseActivity2 setup, including loading the
        // url, has already run.
        ScreenshotGuard.getInstance().startWatching((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenshotGuard.getInstance().stopWatching((Context) this);
        // The finish listener fires on every destroy of this activity, after screenshot watching
        // stops.
        WebankCfaSDK.OnSdkFinishListener finishListener = CfaSDKConfig.get().getOnSdkFinishListener();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}
