package com.webank.recordverify.net.model;

/**
 * Answer of a sign-in: code ("0" for success), message and the typed result.
 */
public class LoginBaseResponse<T> {
    private String code;
    private String msg;
    private T result;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
