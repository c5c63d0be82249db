/* Stand-in for Tencent YouTu's reflect live-check library (com.tencent.youtu.ytagreflectlivecheck, native, not served). */
package com.tencent.youtu.ytagreflectlivecheck.jni;

import android.util.Log;

/** The library's log: to the listener set, else to android.util.Log. */
public class YTAGReflectLiveCheckJNIInterface {
    public interface IYtLoggerListener {
        void log(String tag, String message);
    }

    private static IYtLoggerListener listener;

    public static void setLoggerListener(IYtLoggerListener loggerListener) {
        listener = loggerListener;
    }

    public static void nativeLog(String tag, String message) {
        if (listener != null) {
            listener.log(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
