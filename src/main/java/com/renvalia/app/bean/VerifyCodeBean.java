package com.renvalia.app.bean;

/**
 * Image captcha of the SMS login (createTwo's data), sent back with the phone, the typed captcha
 * and the SMS code to doSend and to the SMS login.
 */
public class VerifyCodeBean {
    private String captchaId; // id of the captcha the server issued; echoed back
    private String image; // data-URI base64 PNG
    private String mobile;
    private String captchaCode;
    private String code;
    private String imei;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
