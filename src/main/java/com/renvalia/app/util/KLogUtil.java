/*
 * Wraps android.util.Log so that each level's method writes only when the app's debug flag is on.
 * The level constants are separate plain values.
 */
package com.renvalia.app.util;

import android.util.Log;

import com.renvalia.app.bean.Constants;

/**
 * 自定义日志输出类
 */
public class KLogUtil {
    /**
     * Copied from Constants.APP_DEBUG when the class loads, and every method checks this copy.
     */
    private static boolean isDebug = Constants.APP_DEBUG;// 是否需要打印日志
    public static final int VERBOSE = 1; //v
    public static final int DEBUG = 2; //d
    public static final int INFO = 3; //i
    public static final int WARN = 4; //w
    public static final int ERROR = 5; //e
    public static final int NOTHING = 6; //none
    public static final int LEVEL = VERBOSE; // 设置log等级

    public KLogUtil() {
    }


    public static void v(String tag, String msg) {
        // 只有在Debug模式下，才输出日志
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) { // 错误信息
        if (isDebug) {
            // Appending "" turns a null message into the text "null" before it reaches Log.e.
            Log.e(tag, msg + "");
        }
    }

}
