package com.renvalia.app.jsbridge;

/** Answers a bridge message: to the page for a JS call, to native code for a native call. */
public interface CallBackFunction {

    void onCallBack(String data);

}
