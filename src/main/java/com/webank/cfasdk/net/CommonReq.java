/*
 * Common fields merged into every POST body: device model and brand, OS type, SDK version, app id,
 * token, API version, request time, order id and device id. gen() fills them from CfaSDKConfig,
 * the current date and a random UUID. toJsonString serializes them with Gson under the field
 * names, except apiVersion, which is written as "version".
 */
package com.webank.cfasdk.net;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CommonReq {

    /**
     * Every whitespace character is removed, so "Pixel 4 XL" becomes "Pixel4XL".
     */
    private final String deviceModel = Build.MODEL.replaceAll("\\s*", "");    // 设备型号
    private final String deviceBrand = Build.BRAND;                           // 设备品牌
    /**
     * These constants are instance fields set inline, so Gson writes them into the JSON along with
     * the builder-supplied values.
     */
    private final String osType = "android"; // 操作系统
    private final String sdkVersion = "1.0.3"; // sdk版本
    private final String orgAppId;
    private final String webankToken;

    @SerializedName("version")
    private final String apiVersion; // 版本号 1.0.0

    /**
     * Formatted with Locale.US so the digits stay ASCII whatever the device language is;
     * SimpleDateFormat uses the device's default time zone.
     */
    private final String reqTime;  // yyyy-MM-dd HH:mm:ss
    /**
     * A new random UUID on every gen() call, so no two generated requests share an order id.
     */
    private final String orderId;

    private String deviceId;

    public static CommonReq gen() {
        return newBuilder()
                .setDeviceId(CfaSDKConfig.get().getDeviceId())
                .setOrgAppId(CfaSDKConfig.get().getAppId())
                .setWebankToken(CfaSDKConfig.get().getWebankToken())
                .setApiVersion("1.0.0")
                .setReqTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(DateUtil.getCurrentDate()))
                .setOrderId(UUID.randomUUID().toString())
                .build();
    }

    private static Builder newBuilder() {
        return new Builder();
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Gson's default setting omits null fields, so an unset token or device id is missing both
     * from the JSON and from this map.
     */
    public Map<String, String> toMap() {
        return new Gson().fromJson(toJsonString(), Map.class);
    }


    private CommonReq(Builder builder) {
        this.orgAppId = builder.orgAppId;
        this.webankToken = builder.webankToken;
        this.apiVersion = builder.apiVersion;
        this.reqTime = builder.reqTime;
        this.orderId = builder.orderId;
        this.deviceId = builder.deviceId;
    }


    /**
     * Private, so CommonReq objects can only be obtained through gen().
     */
    private static final class Builder {

        private String orgAppId;
        private String webankToken;
        private String apiVersion;
        private String reqTime;
        private String orderId;
        private String deviceId;

        private Builder() {
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setOrgAppId(String orgAppId) {
            this.orgAppId = orgAppId;
            return this;
        }

        public Builder setReqTime(String reqTime) {
            this.reqTime = reqTime;
            return this;
        }

        public Builder setWebankToken(String webankToken) {
            this.webankToken = webankToken;
            return this;
        }

        public CommonReq build() {
            return new CommonReq(this);
        }
    }

}
