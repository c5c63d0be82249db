/*
 * Holds a user id, a dcnNo value and a WeBank token with its signature as a plain mutable bean.
 * Each getter returns what the matching setter last stored, or null if that setter was never
 * called.
 */
package com.webank.mbank.facelight.net;

public class SignLoginData {

    private String userId;
    private String dcnNo;

    private String webankToken;
    private String webankTokenSign;

    public String getDcnNo() {
        return dcnNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getWebankToken() {
        return webankToken;
    }

    public String getWebankTokenSign() {
        return webankTokenSign;
    }

    public void setDcnNo(String dcnNo) {
        this.dcnNo = dcnNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWebankToken(String webankToken) {
        this.webankToken = webankToken;
    }

    public void setWebankTokenSign(String webankTokenSign) {
        this.webankTokenSign = webankTokenSign;
    }
}
