package com.webank.cfasdk.jssdk.model;

/**
 * cfaSDKLogin's data: the page's appid (JsSdkBaseReq) and the auth code it got from its server.
 */
public class CfaSdkLoginReq extends JsSdkBaseReq {
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "CfaSdkLoginReq{" +
                "h5AppId='" + getH5AppId() + '\'' +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
