/*
 * Exception carrying a response code and a message. The message is also passed to Exception, so
 * getMessage returns respMsg, and toString prints both fields.
 */
package com.webank.cfasdk.net.error;

public class ApiException extends Exception {

    private String respCode;
    private String respMsg;

    public ApiException(String respCode, String respMsg) {
        super(respMsg);
        this.respCode = respCode;
        this.respMsg = respMsg;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    @Override
    public String toString() {
        return "respCode='" + respCode + ", respMsg='" + respMsg;
    }

}
