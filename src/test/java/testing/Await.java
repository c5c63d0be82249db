package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Waits in tests for what other threads bring about (a network answer, a worker's result, the
 * microphone's reads): the condition is checked between steps until it holds, and once a generous
 * deadline in real time has passed the test fails, saying what it waited for. A busy machine makes
 * a test slower, never wrong.
 */
public final class Await {
    /** Real time a wait may take before the test fails. */
    public static final long DEADLINE_SECONDS = 60;

    private Await() {
    }

    /** Runs the main looper's due tasks (its clock stays where it is) until condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        until(what, condition, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Takes step (what lets things go on: idling the looper, moving its clock) until condition holds. */
    public static void until(String what, BooleanSupplier condition, Runnable step) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(DEADLINE_SECONDS);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() - end > 0) {
                throw new AssertionError("waited " + DEADLINE_SECONDS + " s for " + what);
            }
            step.run();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
