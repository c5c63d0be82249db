/*
 * Base class for requests from the JavaScript bridge. The JSON key "appid" maps onto h5AppId and
 * jsTicket keeps its own name. The callback and the hosting activity are transient, so
 * serialization skips them, and they must be attached with the setters after parsing before any
 * handler uses them.
 */
package com.webank.cfasdk.jssdk.model;

import android.support.v4.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

public class JsSdkBaseReq {

    @SerializedName("appid")
    private String h5AppId;
    private String jsTicket;

    private transient OnJsResponseCallback onJsResponseCallback;

    private transient FragmentActivity activity;

    public FragmentActivity getActivity() {
        return activity;
    }

    public String getH5AppId() {
        return h5AppId;
    }

    public String getJsTicket() {
        return jsTicket;
    }

    public OnJsResponseCallback getOnJsResponseCallback() {
        return onJsResponseCallback;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setOnResponseCallback(OnJsResponseCallback jsResponseCallback) {
        this.onJsResponseCallback = jsResponseCallback;
    }

    /**
     * Called with a response of any result type, which lets one callback type serve every bridge
     * call.
     */
    public interface OnJsResponseCallback {
        void invoke(JsSdkResponse<?> response);
    }
}
