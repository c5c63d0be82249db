/*
 * Forwards the QR scanner's debug, info and error messages unchanged to android.util.Log under the
 * caller's tag.
 */
package com.webank.mbank.qrcode.util;

import android.util.Log;

/**
 * Log output of the QR scanner.
 */
public class WeQrLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
