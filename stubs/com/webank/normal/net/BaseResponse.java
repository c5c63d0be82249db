/*
 * Stand-in for the maker's response envelope (com.webank.normal.net.BaseResponse): the server's
 * code, message, sequence number and result, read from JSON by field name.
 */
package com.webank.normal.net;

public class BaseResponse<T> {
    public String code;
    public String msg;
    public String bizSeqNo;
    public T result;
}
