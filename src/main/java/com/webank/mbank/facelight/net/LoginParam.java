/*
 * Carries the app id, nonce, signature, user id and version that SignLogin.login sends with the
 * sign-login request.
 */
package com.webank.mbank.facelight.net;

public class LoginParam {

    private String appId;

    private String nonce;

    private String sign;

    private String userId;

    private String version;

    /**
     * The returning setters chain off create(), e.g. LoginParam.create().setAppId(a).setUserId(u).
     */
    public static LoginParam create() {
        return new LoginParam();
    }

    public String getAppId() {
        return appId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public LoginParam setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public LoginParam setNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public LoginParam setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public LoginParam setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so version is set in a separate statement after
     * any chain.
     */
    public void setVersion(String version) {
        this.version = version;
    }

}
