/*
 * Static logging helper that adds the prefix "ImgPr-" to every tag. If a LogDelegate is installed,
 * it receives all messages; otherwise messages go to android.util.Log filtered by a minimum level.
 */
package imagepicker;

import android.util.Log;

public class ImageLog {

    public static interface LogDelegate {

        void d(String tag, String message);

        void i(String tag, String message);

        void w(String tag, String message);
    }

    /**
     * When non-null, this receives every message regardless of level.
     */
    private static LogDelegate delegate;
    /**
     * A message reaches Log only if its priority is at least this value; at DEBUG, the debug, info
     * and warn messages all pass.
     */
    private static int level = Log.DEBUG;

    public static void debug(String tag, String message) {
        tag = "ImgPr-" + tag;
        if (delegate != null) {
            delegate.d(tag, message);
        } else if (Log.DEBUG >= level) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        tag = "ImgPr-" + tag;
        if (delegate != null) {
            delegate.i(tag, message);
        } else if (Log.INFO >= level) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        tag = "ImgPr-" + tag;
        if (delegate != null) {
            delegate.w(tag, message);
        } else if (Log.WARN >= level) {
            Log.w(tag, message);
        }
    }
}
