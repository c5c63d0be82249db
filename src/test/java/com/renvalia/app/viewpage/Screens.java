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

import standin.AppBackend;
import testing.Await;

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
        until("a dialog with view 0x" + Integer.toHexString(id), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Idles the main looper until condition holds (network answers arrive on other threads). */
    static void until(String what, BooleanSupplier condition) {
        Await.until(what, condition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the captcha a screen holds, once its answer has reached the screen: idOnScreen
     * gives the token or captcha id the screen will send with it, the server knows the text.
     */
    static String captchaOf(AppBackend backend, Supplier<String> idOnScreen) {
        until("the screen's captcha", () -> idOnScreen.get() != null && backend.captcha(idOnScreen.get()) != null);
        return backend.captcha(idOnScreen.get());
    }

    /** A field the screen keeps to itself (its presenter, the captcha it was given). */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the screen starts, once it has started one. */
    static Intent nextStarted(Activity activity) {
        until("the next screen started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        until("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
