package com.webank.mbank.facelight.net;

/**
 * The sign-in answer's envelope (one class for the face and the record SDK): the server's code and
 * message, and the result; code "0" means success.
 */
public class LoginBaseResponse<T> {
    public String code;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public T getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
