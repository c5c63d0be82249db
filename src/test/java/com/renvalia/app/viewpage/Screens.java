package com.renvalia.app.viewpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvalia.app.util.Util;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the sign-in screens in tests: typing, clicking, waiting for the stand-in's answers. */
final class Screens {
    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks like a person who waits a moment between taps (Util.isFastClick drops quick ones). */
    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        try {
            Field last = Util.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen the way the app does: with the intent another screen asked for. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the latest dialog with that id. */
    static View inDialog(int id) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Idles the main looper until condition holds (network answers arrive on other threads). */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for value to differ from old (a new captcha, a new SMS code) and returns it. */
    static String changed(Supplier<String> value, String old) {
        until(() -> value.get() != null && !value.get().equals(old));
        return value.get();
    }

    /** The next activity the screen starts, once it has started one. */
    static Intent nextStarted(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
