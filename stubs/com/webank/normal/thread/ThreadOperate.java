/*
 * Stand-in for the maker's thread helper (com.webank.normal.thread.ThreadOperate): runs a task on
 * the main thread, at once when already there.
 */
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadOperate {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadOperate() {
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
