/* Stand-in for Tencent YouTu's pose-detect library (com.tencent.youtu.ytposedetect, native, not served). */
package com.tencent.youtu.ytposedetect.jni;

import android.util.Log;

/** The library's log line. */
public class YTPoseDetectJNIInterface {
    public static void nativeLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
