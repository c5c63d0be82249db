/*
 * Checks the first-start path and the later-start path through PrivacyActivity. On agree, the
 * umeng_init flag is stored, the intro starts and the privacy screen finishes. Skipping the intro
 * clears FIRST_IN_KEY and starts MainActivity. Once FIRST_IN_KEY is false, PrivacyActivity
 * finishes at once and starts MainActivity.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvalia.app.R;
import com.renvalia.app.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: consent on the first start, the intro, and later starts going straight on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksConsentThenShowsTheIntro() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNotNull(privacy.findViewById(R.id.webView));
        assertNotNull(privacy.findViewById(R.id.btn_cancel));

        privacy.findViewById(R.id.btn_agree).performClick();

        // The default is false, so true can only come from the agree click.
        assertTrue((Boolean) SharedPreferencesUtils.getParam("umeng_init", false));
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        // Runs the intro's posted start-up work before skip is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.skip).performClick();

        assertFalse((Boolean) SharedPreferencesUtils.getParam(SharedPreferencesUtils.FIRST_IN_KEY, true));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartSkipsConsent() {
        // Stored before the screen is built, because the screen decides while it is created.
        SharedPreferencesUtils.setParam(SharedPreferencesUtils.FIRST_IN_KEY, false);

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

        assertTrue(privacy.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
