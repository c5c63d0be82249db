/*
 * Runs MainActivity's start-up version check against a statics backend that publishes a version
 * and an APK body. setUp clears FileProvider's cache, mounts external storage, registers free
 * space for it and allows package installs. One test follows a newer version from the dialog
 * through the download to the installer intent. Another takes the detour through the
 * unknown-sources settings when installs are not allowed. The last publishes a matching version
 * and expects no dialog.
 */
package com.renvalia.app.viewpage;

import static com.renvalia.app.viewpage.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.renvalia.app.R;
import com.renvalia.app.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Random;

import standin.StandInServer;
import standin.StaticsBackend;

/** The version check at the main screen's start, the update dialog and the resumable download. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private StaticsBackend statics;

    @Before
    public void setUp() throws Exception {
        statics = StandInServer.start().backend("statics.mall.example");
        // FileProvider keeps its roots in a static cache, which would still hold an earlier test's folders
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100,000 blocks in each count for the storage root, so a free-space check has
        // numbers to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // Installs are allowed by default; one test turns this off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 300,000 bytes from a fixed seed, so the file length can show that the whole body was
        // written.
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        statics.publish("9.0.0", "bug fixes", false, apk);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();

        // The dialog closes when the download ends, so its hiding is the signal to read the
        // started intent.
        until("the download's end", () -> !dialog.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The name is built from the version, buyer-9.0.0.apk in the app's downloads folder; equal
        // length means all 300,000 bytes arrived.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "buyer-9.0.0.apk");
        assertEquals(apk.length, file.length());
    }

    @Test
    public void installGoesOnOnceAllowedInSettings() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setCanRequestPackageInstalls(false);
        statics.publish("9.0.0", "bug fixes", false, new byte[30_000]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until("the install permission dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button must lead to the unknown-sources settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // the user allows it; Settings answers RESULT_CANCELED all the same
        packages.setCanRequestPackageInstalls(true);
        // Despite the cancelled result, the screen checks the package manager again, finds
        // installs allowed and starts the installer.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // Publishes 1.0.0, the version this test treats as the installed one, so nothing newer is
        // found.
        statics.publish("1.0.0", "nothing new", true, new byte[10]);

        Robolectric.buildActivity(MainActivity.class).setup();
        // the check's answer is handled once it has stored what it found (nothing newer: "")
        until("the version check's answer", () -> !"unanswered".equals(
                SharedPreferencesUtils.getParam(SharedPreferencesUtils.VERSION_KEY, "unanswered")));

        // No dialog of any kind was shown during the start.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(((String) SharedPreferencesUtils.getParam(SharedPreferencesUtils.VERSION_KEY, "")).isEmpty());
    }
}
