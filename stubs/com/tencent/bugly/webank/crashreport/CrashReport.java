/*
 * Stand-in for the crash-report service's client (com.tencent.bugly...CrashReport): reported
 * exceptions are written to the local log only.
 */
package com.tencent.bugly.webank.crashreport;

import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e("CrashReport", "caught exception", throwable);
    }
}
