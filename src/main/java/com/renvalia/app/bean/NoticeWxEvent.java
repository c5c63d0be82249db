package com.renvalia.app.bean;

/**
 * EventBus event of a WeChat answer (auth code and the state the request was sent with:
 * wechat_login, wechat_login_main, wechat_bind), also used for the forced password change
 * (state type_login_update_pwd, code = the new password).
 */
public class NoticeWxEvent {
    private String code;
    private String state;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
