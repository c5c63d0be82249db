/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.log;

import android.util.Log;

/** The library's log: to the proxy set, else to android.util.Log. */
public final class Logger {
    public interface LogProxy {
        void d(String tag, Throwable throwable, String format, Object... args);

        void e(String tag, Throwable throwable, String format, Object... args);

        void i(String tag, Throwable throwable, String format, Object... args);

        void v(String tag, Throwable throwable, String format, Object... args);

        void w(String tag, Throwable throwable, String format, Object... args);
    }

    private static LogProxy proxy;

    private Logger() {
    }

    public static void setLogger(LogProxy logProxy) {
        proxy = logProxy;
    }

    public static void d(String tag, String format, Object... args) {
        if (proxy != null) {
            proxy.d(tag, null, format, args);
        } else {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        if (proxy != null) {
            proxy.e(tag, throwable, format, args);
        } else {
            Log.e(tag, String.format(format, args), throwable);
        }
    }
}
