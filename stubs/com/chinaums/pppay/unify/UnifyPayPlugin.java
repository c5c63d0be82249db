/*
 * Stand-in for the chinaums unified pay plugin (a payment service that can't be had here): it
 * takes the request and pays nothing.
 */
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private UnifyPayRequest lastRequest;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
    }

    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }
}
