/*
 * Holds a login error's code, description, type and reason through plain getters and setters.
 * SignLogin fills only the code and description before passing them to LoginCallback.onFailure.
 */
package com.webank.mbank.facelight.net;

public class LoginError {

    private String code;
    private String desc;
    private String errType;
    private String reason;

    /**
     * Fixed category names for a login error, available to pass to setErrType.
     */
    public static final String ERROR_HTTP = "ErrorTypeLoginHttpNetwork";
    public static final String ERROR_INPUT_PARAMS = "ErrorTypeLoginInputParams";
    public static final String ERROR_NETWORK = "ErrorTypeLoginLocalNetwork";
    public static final String ERROR_OTHER = "ErrorTypeLoginOther";
    public static final String ERROR_SERVER = "ErrorTypeLoginServer";

    public LoginError() {
        //do nothing
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrType() {
        return errType;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrType(String errType) {
        this.errType = errType;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }



}
