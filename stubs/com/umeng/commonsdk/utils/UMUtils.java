/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.commonsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class UMUtils {
    private UMUtils() {
    }

    /** True in the app's main process (its name is the package name). */
    public static boolean isMainProgress(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
