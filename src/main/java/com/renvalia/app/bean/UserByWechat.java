package com.renvalia.app.bean;

import java.util.List;

/**
 * Answer of the WeChat login: type "1" one account (loginInfo), "2" several (accounts), to choose
 * from with the kept WeChat code.
 */
public class UserByWechat {
    private String type;
    private UserEntity loginInfo;
    private List<UserEntity> accounts;
    private String refreshToken;
    private String code;

    public String getType() {
        return type;
    }

    public UserEntity getLoginInfo() {
        return loginInfo;
    }

    public List<UserEntity> getAccounts() {
        return accounts;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getCode() {
        return code;
    }
}
