/*
 * Holds the common envelope of API responses: a response code and message, a log sequence, a typed
 * data payload and a success flag. DataApiRequest and RawApiRequest judge a response by respCode
 * alone and never read the success flag.
 */
package com.webank.cfasdk.net.api;

/**
 * API response base
 */
public class BaseRsp<T> {

    private String respCode;
    private String respMsg;
    private String logBizSeq;
    private T data;
    private boolean success;

    /**
     * The constructor leaves data and logBizSeq null until their setters run.
     */
    public BaseRsp(String respCode, String respMsg, boolean success) {
        this.respCode = respCode;
        this.respMsg = respMsg;
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public String getLogBizSeq() {
        return logBizSeq;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setLogBizSeq(String logBizSeq) {
        this.logBizSeq = logBizSeq;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * data is printed through its own toString, or as null when unset, and the strings appear
     * quoted, so a null respCode shows as 'null'.
     */
    @Override
    public String toString() {
        return "BaseRsp{" +
                "respCode='" + respCode + '\'' +
                ", respMsg='" + respMsg + '\'' +
                ", logBizSeq='" + logBizSeq + '\'' +
                ", data=" + data +
                ", success=" + success +
                '}';
    }
}
