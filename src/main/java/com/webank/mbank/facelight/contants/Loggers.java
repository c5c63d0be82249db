/*
 * Adapts the camera library's Logger.LogProxy to WLogger. Each of the five levels formats the
 * message with String.format and logs it, then logs the throwable's stack trace in a second call
 * at the same level.
 */
package com.webank.mbank.facelight.contants;

import android.util.Log;

import com.webank.normal.tools.WLogger;

import lib.core.camera.api.log.Logger;

public class Loggers {
    public static Logger.LogProxy cameraLogProxy = new Logger.LogProxy() {
        @Override
        public void d(String tag, Throwable throwable, String format, Object... obj) {
            // String.format throws IllegalFormatException when the format and arguments disagree,
            // and in that case nothing is logged for this call. Log.getStackTraceString returns an
            // empty string for a null throwable, so the second call still happens.
            WLogger.d(tag, String.format(format, obj));
            WLogger.d(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void e(String tag, Throwable throwable, String format, Object... obj) {
            WLogger.e(tag, String.format(format, obj));
            WLogger.e(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void i(String tag, Throwable throwable, String format, Object... obj) {
            WLogger.i(tag, String.format(format, obj));
            WLogger.i(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void v(String tag, Throwable throwable, String format, Object... obj) {
            WLogger.v(tag, String.format(format, obj));
            WLogger.v(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void w(String tag, Throwable throwable, String format, Object... obj) {
            WLogger.w(tag, String.format(format, obj));
            WLogger.w(tag, Log.getStackTraceString(throwable));
        }
    };
}
