/*
 * Robolectric tests that start the face verification SDK as an app would, drive its live page with
 * camera frames drawn by FaceFrames, and assert on the result handed to the start call's listener.
 * start launches the SDK from a plain activity, builds the FaceVerifyActivity it asked for, and
 * returns the live fragment once its camera is open. feed pushes frames until the page leaves the
 * live checks, and awaitResult steps the main looper until the listener has fired. The result and
 * page fields are shared, so tests that run a second check clear result first.
 */
package app.face.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import app.face.live.fragment.FaceLiveFragment;
import app.face.live.fragment.ResultDispatcher;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.CfaInputData;
import com.webank.mbank.facelight.contants.HjInputData;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.contants.types.LiveType;
import com.webank.mbank.facelight.contants.types.StatusType;
import com.webank.mbank.facelight.net.HcHttp;
import com.webank.mbank.facelight.net.LoginCallback;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;

import java.io.Serializable;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import testing.Await;

/**
 * The live page driven by camera frames the test draws (a face-like pattern, or an empty frame),
 * from the face SDK's start as the app calls it to the result its listener gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceLiveTest {
    /** The app's key licence (FaceEntryActivity). */
    private static final String LICENCE = "uufEG6bNzSQxbY/rchlk+d0kC86JSmOZi/yRZhKAkMI6ZmnjOVhZyRnjcRdfwOJpfM2ME/s0l98xsM9Mf3Q6C+cEMF+W9MMQAw8PeQwmsmXfrP8iQa7FwT2VcZyK6/1u17jEE18RuB3KdL/BCxJ44t5SW70hGRhZLxp6igcgcZ7x4Gu9ttQ8Z9nV6qNdOCh1dMbAdTd5FnT7X3VALyJuI4ujQCzZD+5cibqgWIwjNL4lJg4VLwcjPWtmBxhi3nhO/3LOxueJkZO1zqPn72qMnKkG3KEi9nOC0TrQvzLU5u2p3J/8+tslSJlyzeUo4Y9RbjJKBbKz9OzVmFLDMF7LbA==";
    /**
     * Written by the listener given in start; awaitResult polls it.
     */
    private WbFaceVerifyResult result;
    /**
     * The live page of the latest start; FaceFrames.person reads its state for each frame.
     */
    private FaceLiveFragment page;
    /**
     * Frame counter for person(), so blinks, mouth openings and head turns alternate from frame to
     * frame.
     */
    private int tick;

    @Before
    public void setUp() throws Exception {
        // The server the SDK's requests go to, and the emulated camera, GL ES 2 and AVC encoder,
        // are set up before any test starts the SDK.
        standin.StandInServer.start();
        FaceFrames.phone();
    }

    /** The SDK started as FaceEntryActivity does; returns the live page once the camera runs. */
    private FaceLiveFragment start(Bundle extra) {
        // CFA white mode with fixed inputs; the scene name ends in System.nanoTime, so each check
        // gets a scene of its own.
        return start(WbFaceVerifyConfig.FACETYPEMODE.CFAWhite, new CfaInputData(LICENCE, "20261217120000", "USER_ID",
                "00000000000000000000000000000000", "token", "token", "1.0.0", "scene" + System.nanoTime(),
                "", "", "150", "0.6", "0.25", "10", "-10", "10", "-10", "10", "-10"), extra);
    }

    /** The SDK started in an HJ-side mode, against the face backend's stand-in. */
    private FaceLiveFragment startHj(WbFaceVerifyConfig.FACETYPEMODE mode) {
        // The ecif value is made unique per call in the same way.
        HjInputData input = new HjInputData(LICENCE, "ecif" + System.nanoTime(), "FACE_ID", "scene", "", "", "150", "0.6",
                "0.25", "10", "-10", "10", "-10", "10", "-10");
        input.setProductCode("PRODUCT");
        Bundle extra = new Bundle();
        // The HJ-side modes also get a base URL through the extras.
        extra.putString("baseUrl", "https://api.facesdk.example");
        return start(mode, input, extra);
    }

    /** A sign-in of the face SDK, as README's example makes it: the session's salt cookie. */
    private static void signIn() {
        HcHttp.baseUrl("https://api.facesdk.example");
        HcHttp.init(RuntimeEnvironment.getApplication(), false);
        boolean[] signedIn = new boolean[1];
        // The failure callback does nothing, so a failed sign-in leaves signedIn false and shows
        // up in the wait and the assertion below.
        WbFaceVerifySdk.getInstance().login("app-1", "user-1", "nonce" + System.nanoTime(), "sign-1", new LoginCallback() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
            }
        });
        Await.until("the face SDK's sign-in", () -> signedIn[0]);
        assertTrue("not signed in", signedIn[0]);
    }

    private FaceLiveFragment start(WbFaceVerifyConfig.FACETYPEMODE mode, Serializable input, Bundle extra) {
        // The config is a singleton, so these settings carry over between checks in one test; each
        // start sets them again.
        WbFaceVerifyConfig.getInstance().setFacetypemode(mode);
        WbFaceVerifyConfig.getInstance().setPlayErrorTipVoice(true);
        String base = "https://cmefop.service.example/";
        Bundle data = new Bundle();
        data.putSerializable("inputData", input);
        data.putString("resourceUrl", base + "csfc-mac/sdkFaceLiving/queryLivingInfo");
        data.putString("uploadUrl", base + "csfc-mac/sdkFaceLiving/uploadLivingDiff");
        data.putBoolean("isShowGuide", false);
        data.putBoolean("videoCheck", true);
        data.putString("turingBaseUrl", base + "csfc-mac/sdk/");
        // extra is added last, so its keys override the defaults above, e.g. videoCheck false or
        // outOfTime.
        data.putAll(extra);
        // A set-up plain activity is the caller; Robolectric records the SDK's startActivity
        // instead of running it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WbFaceVerifySdk.getInstance().startWbFaceVerifySdk(caller, data, r -> result = r, null, null);
        Intent[] started = new Intent[1];
        // The wait ends on either outcome; when the SDK answered with a result instead, the
        // assertion message carries its error reason.
        Await.until("FaceVerifyActivity started or a result", () -> {
            started[0] = shadowOf(caller).getNextStartedActivity();
            return started[0] != null || result != null;
        });
        assertNotNull("FaceVerifyActivity not started: " + (result == null ? "" : result.getError().getReason()), started[0]);
        // The recorded intent is turned into an activity taken through its lifecycle, and idle
        // runs what it posted so that the live fragment is attached and its camera opened.
        FaceVerifyActivity activity = Robolectric.buildActivity(FaceVerifyActivity.class, started[0]).setup().get();
        idle();
        page = (FaceLiveFragment) activity.getFragmentManager().findFragmentById(R.id.wb_face_light_fragment_container);
        assertNotNull("camera not open", page.camera);
        return page;
    }

    private byte[] person() {
        return FaceFrames.person(page, tick++);
    }

    /**
     * Adapts FrameSource to the Supplier that FaceFrames.feed expects.
     */
    private void feed(int max, FrameSource source) {
        FaceFrames.feed(page, max, source::next);
    }

    private void awaitResult() {
        // Each polling step runs FaceFrames.afterLivePage, which also moves the looper's clock on.
        Await.until("the check's result", () -> result != null, () -> FaceFrames.afterLivePage(page));
        assertNotNull("no result", result);
    }

    /**
     * Used as the assertion message, so a failure shows why the check ended.
     */
    private String why() {
        return result.getError() == null ? result.getCheckMsg()
                : result.getError().getCode() + " " + result.getError().getDesc() + " " + result.getError().getReason();
    }

    private static void idle() {
        FaceFrames.idle();
    }

    /**
     * Lets tests pass method references such as this::person or lambdas as frame sources.
     */
    interface FrameSource {
        byte[] next();
    }

    @Test
    public void drawnFacePassesTheServersChecksAndGetsAFaceId() {
        start(new Bundle());
        // Read before any frame is fed; the last assertion expects a "2" in them.
        String sequences = WbFaceVerifySdk.getInstance().getLiveSequences();
        feed(200, this::person);
        // feed stops once curStatus reaches 5 or more, so equality shows the page left the live
        // checks at status 5 rather than running out of frames.
        assertEquals(5, page.faceVerifyStatus.curStatus);
        awaitResult();
        assertTrue(why(), result.isSuccess());
        assertTrue("YT video not sent", result.isUploadYtVideo());
        // The face id must be one that FaceCompare recorded as passed.
        assertTrue(standin.FaceCompare.passed.containsKey(result.getFaceId()));
        assertTrue(sequences, sequences.contains("2"));
    }

    /** HJ (by ecifNo) and WLD (no ecifNo: the signed-in session ties the resource to the compare). */
    @Test
    public void hjAndWldModesCompareAtActionReflect() {
        startHj(WbFaceVerifyConfig.FACETYPEMODE.HJNormal);
        feed(200, this::person);
        awaitResult();
        assertTrue(why(), result.isSuccess());
        assertTrue(standin.FaceCompare.passed.containsKey(result.getFaceId()));

        // Cleared so awaitResult waits for the second check instead of seeing the first result.
        result = null;
        // The sign-in comes before start, so the session exists by the time the WLD check sends
        // its compare.
        signIn();
        startHj(WbFaceVerifyConfig.FACETYPEMODE.WLD);
        feed(200, this::person);
        awaitResult();
        assertTrue(why(), result.isSuccess());
    }

    @Test
    public void outVisitSendsTheCompareEncryptedAndSaltedByTheSession() {
        signIn();
        startHj(WbFaceVerifyConfig.FACETYPEMODE.OutVisit);
        feed(200, this::person);
        awaitResult();
        assertTrue(why(), result.isSuccess());
        assertTrue(standin.FaceCompare.passed.containsKey(result.getFaceId()));

        // without a session's salt the stand-in can't tie the videos to the sign-in
        result = null;
        // Only the salt changes after a good sign-in, so everything else runs as in the first
        // check.
        WbFaceVerifySdk.getInstance().setSalt("forged");
        startHj(WbFaceVerifyConfig.FACETYPEMODE.OutVisit);
        feed(200, this::person);
        awaitResult();
        // The failure arrives as a check message from the server, not as an error.
        assertEquals(why(), "视频校验失败", result.getCheckMsg());
    }

    /** A WB video under a recording's size: with videoCheck a local 21002, without it the compare goes without it. */
    @Test
    public void aTooSmallWbVideoFailsTheSizeCheckOrIsLeftOut() {
        // an encoder that gives 64 bytes a frame
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 64,
                (in, out) -> {
                    // Each output buffer is filled to its 64-byte capacity from the input, so
                    // every frame encodes to exactly 64 bytes.
                    while (out.hasRemaining()) {
                        out.put(in.get());
                    }
                    in.position(in.limit());
                }));
        // The default videoCheck true applies here.
        start(new Bundle());
        feed(200, this::person);
        awaitResult();
        assertEquals(21002, result.getError().getCode());

        // Cleared so the second check's result is awaited.
        result = null;
        Bundle unchecked = new Bundle();
        unchecked.putBoolean("videoCheck", false);
        start(unchecked);
        feed(200, this::person);
        awaitResult();
        assertTrue(why(), result.isSuccess());
        // Success without the WB video shows the compare went ahead without it.
        assertFalse(result.isUploadWbVideo());
    }

    @Test
    public void emptyFramesEndInTheTimeout() {
        Bundle extra = new Bundle();
        // outOfTime is set to 2000, so the 3 s of looper clock advanced below go past it.
        extra.putInt("outOfTime", 2000);
        start(extra);
        // Ten flat frames are enough for the no-face tip.
        feed(10, () -> FaceFrames.empty(page.previewWidth, page.previewHeight));
        assertEquals(page.getString(R.string.wb_face_light_tip_no_face), page.tipText.getText().toString());
        // Advancing the main looper's clock fires the timeout without real waiting; no frames
        // arrive meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitResult();
        assertFalse(result.isSuccess());
        assertEquals(21004, result.getError().getCode());
    }

    @Test
    public void aFaceThatDoesNotTakeTheScreensColoursFailsTheLightCheck() {
        start(new Bundle());
        // Only while the detector is in the LIGHT state does the face ignore the screen's colour;
        // every other state gets the cooperative person, so only the light check can fail.
        feed(200, () -> page.faceDetectController.detector.state == LiveType.LIGHT
                ? FaceFrames.face(page.previewWidth, page.previewHeight, 0.5, 0.1, 0) : person());
        awaitResult();
        assertEquals(21005, result.getError().getCode());
    }

    @Test
    public void theServerRefusesALiveSequenceItDidNotIssue() {
        start(new Bundle());
        // a client that skipped the server's steps: only the silent check runs
        page.faceDetectController.liveType = "1";
        WbFaceVerifySdk.getInstance().liveSequences = "1";
        feed(100, this::person);
        awaitResult();
        assertFalse(result.isSuccess());
        // The refusal comes from the server as a check message.
        assertEquals(why(), "活体序列不符", result.getCheckMsg());
    }

    @Test
    public void theHomeAndBackKeysCancelTheCheck() {
        start(new Bundle());
        feed(3, this::person);
        // A close-system-dialogs broadcast with reason "homekey" is what a Home press sends.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        awaitResult();
        assertEquals(21000, result.getError().getCode());
        assertEquals("手机home键：用户验证中取消", result.getError().getReason());

        result = null;
        // A fresh check for the back key, after clearing result.
        start(new Bundle());
        feed(3, this::person);
        // Back is dispatched to the activity as a down and then an up, as a real key press is.
        page.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitResult();
        assertEquals(21000, result.getError().getCode());
        assertEquals("手机返回键：用户验证中取消", result.getError().getReason());
    }

    @Test
    public void aFaceLostDuringTheChecksStartsThemOver() {
        start(new Bundle());
        // Frames go one at a time until LIVECHECK, at most 50, so the empty frames below arrive
        // during the live checks and not after them.
        for (int i = 0; i < 50 && page.faceVerifyStatus.curStatus != StatusType.LIVECHECK; i++) {
            feed(1, this::person);
        }
        assertEquals(StatusType.LIVECHECK, page.faceVerifyStatus.curStatus);
        // Five empty frames are enough to drop back to FINDFACE.
        feed(5, () -> FaceFrames.empty(page.previewWidth, page.previewHeight));
        assertEquals(StatusType.FINDFACE, page.faceVerifyStatus.curStatus);
    }

    @Test
    public void theTipsAskForAWellPlacedFaceWithOpenEyes() {
        start(new Bundle());
        int w = page.previewWidth, h = page.previewHeight;
        // A small face: size 0.12 on a 480-pixel shorter side would give a half width of 57 px,
        // against 144 px for the default 0.3.
        feed(3, () -> FaceFrames.face(w, h, 0.5, 0.1, 0, 0.12, 0));
        assertEquals(page.getString(R.string.wb_face_light_tip_closer), page.tipText.getText().toString());
        // right 0.25 puts the centre at w/2 + w/4, e.g. x 480 in a frame 640 wide.
        feed(3, () -> FaceFrames.face(w, h, 0.5, 0.1, 0, 0.25, 0.25));
        assertEquals(page.getString(R.string.wb_face_light_tip_center), page.tipText.getText().toString());
        // eyeOpen 0.1 makes each eye's height a tenth of its width, e.g. 3 px for a 36 px eye.
        feed(3, () -> FaceFrames.face(w, h, 0.1, 0.1, 0));
        assertEquals(page.getString(R.string.wb_face_light_tip_open_eyes), page.tipText.getText().toString());
        // None of these faces lets the page leave FINDFACE.
        assertEquals(StatusType.FINDFACE, page.faceVerifyStatus.curStatus);
    }

    /** The upload page's quit: its dialog's cancel lets the upload go on; confirming ends the check. */
    @Test
    public void theUploadPagesQuitDialogEndsTheCheckOnlyWhenConfirmed() {
        ResultDispatcher upload = toUploadPage();
        upload.quitButton.performClick();
        idle();
        // The quit dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "no" button closes the dialog and keeps the upload going; the success below comes
        // from that upload.
        dialog.findViewById(R.id.wb_face_light_button_no).performClick();
        idle();
        assertFalse(dialog.isShowing());
        awaitResult();
        assertTrue(why(), result.isSuccess());

        // Second run: the same path, but the dialog is confirmed.
        result = null;
        upload = toUploadPage();
        upload.quitButton.performClick();
        idle();
        // The result is asserted right after idle, with no awaitResult, so confirming must deliver
        // it on the main looper without waiting for the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.wb_face_light_button_yes).performClick();
        idle();
        assertEquals(21000, result.getError().getCode());
        assertEquals("点击退出按钮：用户上传时取消", result.getError().getReason());
    }

    @Test
    public void aCancelledQuitDialogOpensAgainOnTheNextBackKeyOrQuit() {
        ResultDispatcher upload = toUploadPage();
        // Back, the quit button, then back again: each time a new dialog must be showing after the
        // previous one was cancelled.
        for (Runnable quit : new Runnable[]{() -> back(upload), upload.quitButton::performClick, () -> back(upload)}) {
            quit.run();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.wb_face_light_button_no).performClick();
            idle();
        }
        // After three cancelled dialogs the upload still ends in success.
        awaitResult();
        assertTrue(why(), result.isSuccess());
    }

    private static void back(ResultDispatcher upload) {
        // The keys go to the upload fragment's view, not to the activity as in the live-page test.
        upload.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upload.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A check that passed the live page, on the upload page before the server answers. */
    private ResultDispatcher toUploadPage() {
        // The same path as the first test, up to the end of the live page.
        start(new Bundle());
        feed(200, this::person);
        Activity activity = page.getActivity();
        Fragment[] shown = new Fragment[1];
        // The upload fragment replaces the live page in the same container, and its view must
        // exist before its quit button can be used.
        Await.until("the upload page", () -> {
            shown[0] = activity.getFragmentManager().findFragmentById(R.id.wb_face_light_fragment_container);
            return shown[0] instanceof ResultDispatcher && shown[0].getView() != null;
        });
        return (ResultDispatcher) shown[0];
    }
}
