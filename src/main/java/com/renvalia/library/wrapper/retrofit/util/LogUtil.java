package com.renvalia.library.wrapper.retrofit.util;

import android.util.Log;

/**
 * Log output of the app and its HTTP layer.
 */
public class LogUtil {
    private static final String TAG = "MSHttp";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
