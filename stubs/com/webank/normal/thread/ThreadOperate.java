/*
 * Stand-in for the maker's "normal" library (com.webank.normal, not served): runs work on the main
 * thread.
 */
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadOperate {
    /** Runs r now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
