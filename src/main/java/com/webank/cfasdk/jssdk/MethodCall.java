/*
 * Holds one bridge call from the page: the method name to run, an id that tags the call, and an
 * untyped data payload that is later converted into the handler's request type.
 */
package com.webank.cfasdk.jssdk;

public class MethodCall {

    private String method;
    private String id;
    private Object data;
    private String sdkVersion;

    public MethodCall(String method) {
        this.method = method;
        // A MethodCall built with this constructor always has a non-empty id, so it passes the id
        // check in WebViewMethodService.methodCall.
        this.id = "0";
    }

    public Object getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "MethodCall{" +
                "method='" + method + '\'' +
                ", id='" + id + '\'' +
                ", data=" + data +
                '}';
    }
}
