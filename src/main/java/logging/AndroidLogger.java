/*
 * Logger backed directly by android.util.Log; each method returns Log's result, the number of
 * bytes written.
 */
package logging;

import android.util.Log;

public class AndroidLogger implements Logger {
    public AndroidLogger() {
    }

    @Override
    public int debug(String tag, String message) {
        return Log.d(tag, message);
    }

    @Override
    public int info(String tag, String message) {
        return Log.i(tag, message);
    }
}
