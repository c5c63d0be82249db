/*
 * Holds the SDK's process-wide settings in one lazily created instance reached through get(): app
 * id, base URL, token, device id, result listener, title bar config and the HTTPS certificates.
 * Callers fill it through the setters, and other code reads the values back through the getters.
 * The certificate set starts from the certificates in CertPinConfig.encodedCerts and can only
 * grow, through addHttpsCert. Both certificate getters return a new collection on each call. Only
 * creation of the instance is locked; reads and writes of the fields are not synchronized.
 */
package com.webank.cfasdk.base;

import com.webank.cfasdk.WebankCfaSDK;
import com.webank.cfasdk.WebankCfaSDKDataConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * sdk配置信息
 */
public class CfaSDKConfig {

    /**
     * The anonymous Singleton subclass builds the instance on the first get() call, not when the
     * class loads.
     */
    private static final Singleton<CfaSDKConfig> INSTANCE = new Singleton<CfaSDKConfig>() {
        @Override
        protected CfaSDKConfig create() {
            return new CfaSDKConfig();
        }
    };

    public static CfaSDKConfig get() {
        return INSTANCE.get();
    }

    /**
     * The private constructor leaves get() as the only way to obtain an instance.
     */
    private CfaSDKConfig() {
    }

    // app id
    private String appId;

    // sdk 基础请求路径
    private String baseUrl = "https://cmefop.service.example/";

    // 凭证
    private String webankToken = "";

    /**
     * deviceId and appId stay null until their setters run.
     */
    private String deviceId;

    /**
     * Because this is a HashSet, duplicate certificate strings collapse into one entry and the
     * iteration order is not fixed.
     */
    private final Set<String> httpsCerts = new HashSet<>(Arrays.asList(CertPinConfig.encodedCerts));

    // 结果回调
    private WebankCfaSDK.OnSdkFinishListener onSdkFinishListener;

    private WebankCfaSDKDataConfig.TitleBarConfig titleBarConfig;


    /**
     * Certificates are only ever added, so the ones loaded from CertPinConfig always remain;
     * passing a null collection makes addAll throw NullPointerException.
     */
    public void addHttpsCert(Collection<String> certs) {
        httpsCerts.addAll(certs);
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A new list is built on each call, so changing it does not affect the stored set.
     */
    public List<String> getHttpsCerts() {
        return new ArrayList<>(httpsCerts);
    }

    /**
     * The array is sized to the set, so toArray fills and returns this same array in the set's
     * iteration order; for example, three certificates give a String[3].
     */
    public String[] getHttpsCertsStringArray() {
        int size = httpsCerts.size();
        return httpsCerts.toArray(new String[size]);
    }

    public WebankCfaSDK.OnSdkFinishListener getOnSdkFinishListener() {
        return onSdkFinishListener;
    }

    public WebankCfaSDKDataConfig.TitleBarConfig getTitleBarConfig() {
        return titleBarConfig;
    }

    public String getWebankToken() {
        return webankToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnSdkFinishListener(WebankCfaSDK.OnSdkFinishListener onSdkFinishListener) {
        this.onSdkFinishListener = onSdkFinishListener;
    }

    public void setTitleBarConfig(WebankCfaSDKDataConfig.TitleBarConfig titleBarConfig) {
        this.titleBarConfig = titleBarConfig;
    }

    public void setWebankToken(String webankToken) {
        this.webankToken = webankToken;
    }

}
