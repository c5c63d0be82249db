/*
 * Starts the face SDK with a bundle of CfaInputData and endpoint URLs, then waits for either the
 * face page's intent or a result passed to results::add. A good start copies the backend's stored
 * resource for the scene into the SDK's getters. A licence with one changed character ends in
 * error 11000 before the backend records anything for its scene. The camera tests build
 * FaceVerifyActivity directly, deny the camera and hand it permission answers, expecting error
 * 21007 and a finishing page. The guide test grants the camera, finds the guide fragment, and
 * cancels with 21000 by a home key broadcast.
 */
package com.webank.mbank.facelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.CfaInputData;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.FaceBackend;
import standin.StandInServer;
import testing.Await;

/** The face SDK's start as the web SDK's FaceEntryActivity calls it, and its face page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceSdkStartTest {
    /** The key licence the web SDK passes (FaceEntryActivity). */
    static final String LICENCE = "uufEG6bNzSQxbY/rchlk+d0kC86JSmOZi/yRZhKAkMI6ZmnjOVhZyRnjcRdfwOJpfM2ME/s0l98xsM9Mf3Q6C+cEMF+W9MMQAw8PeQwmsmXfrP8iQa7FwT2VcZyK6/1u17jEE18RuB3KdL/BCxJ44t5SW70hGRhZLxp6igcgcZ7x4Gu9ttQ8Z9nV6qNdOCh1dMbAdTd5FnT7X3VALyJuI4ujQCzZD+5cibqgWIwjNL4lJg4VLwcjPWtmBxhi3nhO/3LOxueJkZO1zqPn72qMnKkG3KEi9nOC0TrQvzLU5u2p3J/8+tslSJlyzeUo4Y9RbjJKBbKz9OzVmFLDMF7LbA==";
    /**
     * Prefix shared by the three endpoint URLs put into the bundle.
     */
    static final String BASE = "https://cmefop.service.example/";

    /**
     * Results in the order the SDK delivers them; each test expects at most one.
     */
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private Application app;
    /** The page that starts the SDK (FaceEntryActivity in the app). */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The face type mode is set on the config singleton before each start.
        WbFaceVerifyConfig.getInstance().setFacetypemode(WbFaceVerifyConfig.FACETYPEMODE.CFAWhite);
    }

    /**
     * Only the licence and the scene differ between tests; the scene keys the backend's resources
     * map, so each test uses its own.
     */
    static Bundle bundle(String licence, String scene) {
        CfaInputData input = new CfaInputData(licence, "20261217120000", "USER_ID",
                "00000000000000000000000000000000", "token-1", "token-1", "1.0.0", scene, "", "",
                "150", "0.6", "0.25", "10", "-10", "10", "-10", "10", "-10");
        input.setProductCode("P01");
        Bundle data = new Bundle();
        data.putSerializable("inputData", input);
        data.putString("resourceUrl", BASE + "csfc-mac/sdkFaceLiving/queryLivingInfo");
        data.putString("uploadUrl", BASE + "csfc-mac/sdkFaceLiving/uploadLivingDiff");
        data.putString("turingBaseUrl", BASE + "csfc-mac/sdk/");
        data.putBoolean("turingSdkCheck", true);
        return data;
    }

    /** The face page the start opened, or null once the start ended in a result instead. */
    private Intent started() {
        // A one-element array lets the lambda pass the intent out.
        Intent[] intent = new Intent[1];
        Await.until("the face page or a result", () -> {
            // getNextStartedActivity consumes the intent, so it is stored before the check; the
            // wait ends on a page or on a result.
            intent[0] = shadowOf(host).getNextStartedActivity();
            return intent[0] != null || !results.isEmpty();
        });
        return intent[0];
    }

    @Test
    public void startFetchesTheServersChoiceAndOpensTheFacePage() throws Exception {
        WbFaceVerifySdk sdk = WbFaceVerifySdk.getInstance();
        sdk.startWbFaceVerifySdk(host, bundle(LICENCE, "scene-ok"), results::add, null, null);
        Intent intent = started();
        assertNotNull("no face page and no result: " + results, intent);
        assertEquals(FaceVerifyActivity.class.getName(), intent.getComponent().getClassName());
        FaceBackend backend = StandInServer.get().backend("facesdk.example");
        JsonObject chosen = backend.resources.get("scene-ok");
        // The SDK's getters must return the exact strings the backend chose for scene-ok.
        assertEquals(chosen.get("liveSequences").getAsString(), sdk.getLiveSequences());
        assertEquals(chosen.get("activeType").getAsString(), sdk.getActivityTypes());
        assertEquals(chosen.get("colorData").getAsString(), sdk.getColorData());
        // No result yet means the start handed over to the face page instead of ending.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aCorruptedLicenceRefusesTheStart() throws Exception {
        int at = LICENCE.length() / 2;
        // The middle character becomes B if it was A and A otherwise, so the licence always
        // differs in exactly one place.
        String broken = LICENCE.substring(0, at) + (LICENCE.charAt(at) == 'A' ? 'B' : 'A') + LICENCE.substring(at + 1);
        WbFaceVerifySdk.getInstance().startWbFaceVerifySdk(host, bundle(broken, "scene-bad"), results::add, null, null);
        assertNull(started());
        assertEquals(1, results.size());
        assertEquals(11000, results.get(0).getError().getCode());
        // No resource stored for scene-bad shows the start was refused before the resource
        // request.
        assertNull(((FaceBackend) StandInServer.get().backend("facesdk.example")).resources.get("scene-bad"));
    }

    @Test
    public void aRefusedCameraEndsTheCheckWith21007() throws Exception {
        assertCameraAnswerEndsTheCheckWith21007("scene-cam", new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void anInterruptedCameraRequestEndsTheCheckAsARefusal() throws Exception {
        // Empty arrays are the answer when the permission request is interrupted; the page must
        // treat it like a refusal.
        assertCameraAnswerEndsTheCheckWith21007("scene-cam-cut", new String[0], new int[0]);
    }

    /** Starts the check with the camera refused; the page gets the given answer to its request. */
    private void assertCameraAnswerEndsTheCheckWith21007(String scene, String[] permissions, int[] grants) throws Exception {
        WbFaceVerifySdk.getInstance().startWbFaceVerifySdk(host, bundle(LICENCE, scene), results::add, null, null);
        assertNotNull(started());
        // The camera is denied after the start succeeded, so only the face page sees the refusal.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FaceVerifyActivity page = Robolectric.buildActivity(FaceVerifyActivity.class).setup().get();
        // The permission answer is passed in directly under request code 1024.
        page.onRequestPermissionsResult(1024, permissions, grants);
        // Idling the main looper runs posted work, so the result and finish have happened before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(21007, results.get(0).getError().getCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theGuidePageComesFirstAndTheHomeKeyCancelsWith21000() throws Exception {
        Bundle data = bundle(LICENCE, "scene-guide");
        // isShowGuide asks the page to show the guide fragment first.
        data.putBoolean("isShowGuide", true);
        WbFaceVerifySdk.getInstance().startWbFaceVerifySdk(host, data, results::add, null, null);
        assertNotNull(started());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceVerifyActivity page = Robolectric.buildActivity(FaceVerifyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getFragmentManager().findFragmentById(com.webank.cfasdk.R.id.wb_face_light_fragment_container)
                instanceof app.face.live.fragment.HjGuideFragment);
        // The system sends this broadcast with reason homekey when Home is pressed; the page
        // answers with cancel code 21000.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(21000, results.get(0).getError().getCode());
    }
}
