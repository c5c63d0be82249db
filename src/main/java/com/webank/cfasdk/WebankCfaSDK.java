/*
 * Starts the SDK's web flow. launch checks the required config values, records the application
 * context and shared settings, then fetches HTTPS certificate data; only after that fetch
 * completes does it run startAuth. startAuth sends an auth-check request. When the result is
 * successful, it copies the app id and title bar settings into CfaSDKConfig and then opens
 * WebViewActivity on the configured URL. Results go back through the optional OnSdkAuthCallback,
 * while the finish listener is only stored in CfaSDKConfig. The class is a process-wide singleton
 * reached through get().
 */
package com.webank.cfasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.webank.cfasdk.activity.WebViewActivity;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.net.api.BaseRsp;
import com.webank.cfasdk.net.api.GetHttpsCertApi;
import com.webank.cfasdk.net.api.SdkAuthCheckApi;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.model.SdkAuthCheckRspData;
import com.webank.cfasdk.utils.LogUtil;
import com.webank.cfasdk.utils.SystemUtil;
import com.webank.cfasdk.utils.ToastUtil2;

import java.util.Objects;

import webank.securesdk.version.DeviceIdProvider;

public class WebankCfaSDK {
    /**
     * Lazily built single instance; with the constructor private, get() is the only way to obtain
     * one.
     */
    private static final Singleton<WebankCfaSDK> INSTANCE = new Singleton<WebankCfaSDK>() {
        @Override
        protected WebankCfaSDK create() {
            return new WebankCfaSDK();
        }
    };

    /**
     * Per-instance flag, so LogUtil.init runs only on the first launch of the singleton.
     */
    private boolean isLogInit = false;
    /**
     * Static application context set by launch; getApplicationContext returns null until launch
     * has run at least once.
     */
    private static Context appContext;
    private static final String TAG = WebankCfaSDK.class.getSimpleName();
    public static Context getApplicationContext() {
        return appContext;
    }

    private WebankCfaSDK() {
    }

    public static WebankCfaSDK get() {
        return INSTANCE.get();
    }

    public interface OnSdkFinishListener {
        void onFinish();
    }

    public interface OnSdkAuthCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    /**
     * Throws NullPointerException with the given message when url, appId or appTicket is null, or
     * from the first getter when config itself is null, before any state is changed.
     */
    public void launch(Activity activity, WebankCfaSDKDataConfig config, OnSdkAuthCallback callback, OnSdkFinishListener listener) {
        Objects.requireNonNull(config.getUrl(), "url == null");
        Objects.requireNonNull(config.getAppId(), "appId == null");
        Objects.requireNonNull(config.getAppTicket(), "appTicket == null");

        // The application context, not the activity, is kept in the static field, so the stored
        // reference does not hold on to this activity.
        appContext = activity.getApplicationContext();
        if (!isLogInit) {
            LogUtil.init(appContext);
            isLogInit = true;
        }

        if (config.getEnv() != null) {
            switch (config.getEnv()) {
                case PROD:
                    // no op
                    break;
            }
        }

        // Device id and finish listener are stored before the certificate fetch starts, so both
        // are set whatever the fetch and auth outcome.
        CfaSDKConfig.get().setDeviceId(DeviceIdProvider.getDeviceId(activity.getApplicationContext()));
        CfaSDKConfig.get().setOnSdkFinishListener(listener);

        final WebankCfaSDK sdk = this; // capture sdk instance
        // The auth request is chained after the certificate fetch, so it is sent only once that
        // fetch signals completion.
        GetHttpsCertApi.fetch(activity)
                .subscribe(() -> sdk.startAuth(config, activity, callback));
    }

    private void startAuth(WebankCfaSDKDataConfig config, Activity activity, OnSdkAuthCallback callback) throws Exception {
        ApiClient.getInstance().request(new SdkAuthCheckApi(
                        config.getAppId(),
                        config.getAppTicket(),
                        SystemUtil.getCurrentProcessName(activity),
                        activity,
                        new ResponseCallback<BaseRsp<SdkAuthCheckRspData>>() {
                            @Override
                            public void onSuccess(BaseRsp<SdkAuthCheckRspData> response) {
                                // Success is decided by the flag inside the response data, not by
                                // reaching onSuccess; a reply marked unsuccessful takes the
                                // failure branch.
                                if (response.getData().isSuccess()) {
                                    // Stored only when auth succeeds; on failure CfaSDKConfig
                                    // keeps whatever app id and title bar values it already had.
                                    CfaSDKConfig.get().setAppId(config.getAppId());
                                    CfaSDKConfig.get().setTitleBarConfig(config.getTitleBarConfig());
                                    Intent intent = new Intent(activity, WebViewActivity.class);
                                    intent.putExtra("url", config.getUrl());
                                    activity.startActivity(intent);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    // On failure the user sees a toast and the callback gets the
                                    // whole response's toString() as its message.
                                    ToastUtil2.postToast(activity, "鉴权失败！");
                                    if (callback != null) {
                                        callback.onFailure(response.toString());
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiException e) {
                                // Keeps the base callback's error handling before reporting the
                                // exception's text as the failure message.
                                super.onError(e);
                                if (callback != null) {
                                    callback.onFailure(e.toString());
                                }
                            }
                        }
                ));
    }
}
