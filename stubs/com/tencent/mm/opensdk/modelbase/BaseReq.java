/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** Writes the request into the extras of the intent sent to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wx.command", getType());
        bundle.putString("wx.transaction", transaction);
    }
}
