/*
 * Keeps the screen bright for a bounded time. acquire() replaces any earlier lock and schedules a
 * releaser after timeoutMillis. release() cancels that releaser and drops the lock early. The lock
 * is static, so every instance acts on the most recently acquired one.
 */
package app.face.util;

import android.content.Context;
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

    /** Keeps the screen on, for at most timeoutMillis. */
    public void acquire(Context context) {
        // Releasing first means repeated acquire() calls never stack locks or leave an older
        // timeout pending.
        release();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ScreenWakeLock");
        wakeLock.acquire();
        // The releaser is built after the new lock is stored, so its reference points at this
        // lock.
        handler.postDelayed(new WakeLockReleaser(), timeoutMillis);
    }

    /** Lets the screen go off again. */
    public void release() {
        // Passing null clears every pending releaser posted on this handler.
        handler.removeCallbacksAndMessages(null);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static class WakeLockReleaser implements Runnable {

        public WeakReference<PowerManager.WakeLock> wakeLockRef = new WeakReference<>(getWakeLock());

        @Override
        public void run() {
            if (wakeLockRef.get() != null && wakeLockRef.get().isHeld()) {
                wakeLockRef.get().release();
            }
        }

    }

}
