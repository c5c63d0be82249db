/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
        int ERR_BAN = -6;
    }

    public abstract int getType();

    /** Reads the answer from the extras of the intent WeChat sent back. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx.errCode");
        errStr = bundle.getString("wx.errStr");
        transaction = bundle.getString("wx.transaction");
    }
}
