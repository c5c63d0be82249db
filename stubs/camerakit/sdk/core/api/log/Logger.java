/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static class ConsoleLogger {
        public void log(int level, String tag, Throwable t, String msg, Object... args) {
            Log.println(level, tag, String.format(msg, args));
        }
    }
}
