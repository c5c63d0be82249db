/*
 * Stand-in for the maker's media/record library (com.webank.record, not served): the log hook of
 * WeMediaManager. Messages go to the logger set with setLog once enableLog was called.
 */
package com.webank.record;

public class WeMediaLogger {
    private static IWeMediaLogger logger;
    private static boolean enabled;

    public interface IWeMediaLogger {
        void v(String tag, String msg);

        void i(String tag, String msg);

        void d(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    public static void enableLog() {
        enabled = true;
    }

    public static void setLog(IWeMediaLogger log) {
        logger = log;
    }

    static void i(String tag, String msg) {
        if (enabled && logger != null) {
            logger.i(tag, msg);
        }
    }

    static void e(String tag, String msg) {
        if (logger != null) {
            logger.e(tag, msg);
        }
    }
}
