package app.face.util;

import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

public class ScreenWakeLock {

    public static PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    public Handler handler = new Handler(Looper.getMainLooper());

    public int timeoutMillis = 60000;

    public static PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public ScreenWakeLock(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static class WakeLockReleaser implements Runnable {

        /**
         * Captures the static wakeLock when the releaser is built. Later reassignments are not
         * seen.
         */
        public WeakReference<PowerManager.WakeLock> wakeLockRef = new WeakReference<>(getWakeLock());

        @Override
        public void run() {
            // Releases the lock only if it is still held, so a lock that is already released or
            // collected is skipped.
            if (wakeLockRef.get() != null && wakeLockRef.get().isHeld()) {
                wakeLockRef.get().release();
            }
        }

    }

}
