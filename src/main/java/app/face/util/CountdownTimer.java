/*
 * Runs a countdown on the Handler's thread. start() fixes an absolute end time and posts message
 * 1. Each handled message then finishes, or ticks and reposts itself, or waits out the remainder.
 * cancel() and the handler lock the same instance, so once cancel() returns, no later message
 * ticks or finishes.
 */
package app.face.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    public final long millisInFuture;
    public final long countdownInterval;

    public long stopTimeInFuture;

    public boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized CountdownTimer start() {
        cancelled = false;
        // A zero or negative length finishes at once, on the caller's thread, and nothing is
        // posted.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the timer,
     * so that thread must have one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;
                    // Example: with a 1000 ms interval, an onTick taking 2500 ms gives a delay of
                    // -1500, then -500, then 500. Missed ticks are dropped rather than queued.
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
