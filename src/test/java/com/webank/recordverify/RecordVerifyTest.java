/*
 * Runs the record verification flow end to end on RecordHost's simulated device. It covers sign-in
 * outcomes, the permission refusal, recordings with and without face and voice, the upload page,
 * and the ways a user leaves. Each test builds a fresh RecordHost, drives the page by clicks, key
 * events, broadcasts and preview frames, and reads the outcome code from host.results through
 * code. Reflection reaches into the record fragment for its camera and its loud-read counter.
 */
package com.webank.recordverify;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.webank.cfasdk.R;
import com.webank.recordverify.ui.RecordVerifyActivity;
import com.webank.recordverify.ui.fragment.RecordVerifyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import lib.core.camera.api.device.legacy.CameraDevice;
import sdk.record.core.FaceSession;
import sdk.record.core.callback.ResultListener;
import standin.RecordBackend;
import testing.Await;
import velnedex.data.EventReporter;
import velnedex.data.ModelConfig;
import velnedex.data.ReporterConfig;

import static com.webank.recordverify.RecordHost.code;
import static com.webank.recordverify.RecordHost.idle;
import static com.webank.recordverify.RecordHost.idleUntil;
import static com.webank.recordverify.RecordHost.loginParam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class RecordVerifyTest {
    private RecordHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test resets micLevel and registers the device shadows again.
        host = new RecordHost();
    }

    private void grant() {
        shadowOf(host.app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    private static Camera camera(RecordVerifyActivity activity) throws Exception {
        // The record page is the fragment tagged rootFragment; its weCamera field holds a device
        // whose getCamera is the Camera the shadow drives.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("rootFragment");
        Field field = RecordVerifyFragment.class.getDeclaredField("weCamera");
        field.setAccessible(true);
        Object instance = field.get(fragment);
        Field device = instance.getClass().getDeclaredField("device");
        device.setAccessible(true);
        return ((CameraDevice) device.get(instance)).getCamera();
    }

    /**
     * Shows frames (with a face or not) until reading is done, then a while longer; once the page
     * has seen the face shown and heard the voice the microphone gives (the face detector and the
     * microphone run on threads of their own, at the machine's speed), finishes.
     */
    private void record(RecordVerifyActivity activity, boolean face) throws Exception {
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = RecordHost.frame(size.width, size.height, face);
        View finish = activity.findViewById(R.id.wb_rv_finish_record_tv);
        // Sends up to 60 frames at 100 ms each, six seconds of looper time, until the finish
        // button is enabled, which marks reading as done.
        for (int i = 0; i < 60 && !finish.isEnabled(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            idle(100);
        }
        assertTrue("reading finished", finish.isEnabled());
        // Ten more frames, one second of looper time, keep the camera feeding after reading
        // finishes.
        for (int i = 0; i < 10; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            idle(100);
        }
        if (face) {
            // The detector runs on its own thread, so this waits in real time rather than stepping
            // the looper.
            Await.until("the page to see the face", FaceSession.getInstance()::hasFace);
        }
        // In silence there is nothing to hear, so the voice wait is skipped and a silent run still
        // reaches the finish click.
        if (RecordHost.micLevel > 0) {
            Fragment page = activity.getFragmentManager().findFragmentByTag("rootFragment");
            Await.until("the page to hear the voice", () -> loudReads(page) > 3);
        }
        finish.performClick();
        // The result arrives through the host's callback once the page has handled the finish.
        idleUntil("the record's result", () -> !host.results.isEmpty());
    }

    /** Loud reads of the microphone the page has counted since reading finished (voice takes more than 3). */
    private static int loudReads(Fragment page) {
        try {
            // volumeCounts is a field of the fragment read by reflection; if the field is missing,
            // the test fails.
            Field field = RecordVerifyFragment.class.getDeclaredField("volumeCounts");
            field.setAccessible(true);
            return field.getInt(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signInStoresTheSessionForTheUpload() {
        // Null means success, after which the session values taken from the param are in
        // ModelConfig.
        assertNull(host.signIn(loginParam(RecordHost.BASE_URL)));
        // getToken holds the param's user id and getUserId its app id; these pairings are asserted
        // as they are.
        assertEquals("user42", ModelConfig.getToken());
        assertEquals("IDA0001", ModelConfig.getUserId());
        assertTrue(ModelConfig.getBaseUrl().startsWith("dcn"));
        assertNotNull(ModelConfig.getSessionId());
    }

    @Test
    public void signInErrors() {
        final EventReporter[] refused = new EventReporter[1];
        // FaceSession.login answers 11000 from its licence check before any idle runs, so the
        // check comes before the network.
        FaceSession.getInstance().login(host.app, loginParam(RecordHost.BASE_URL), new ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(EventReporter error) {
                refused[0] = error;
            }
        });
        assertEquals("the key licence is checked first", "11000", refused[0].getEvent());
        // An unreachable base URL gives 21100, while the backend refusing an empty sign gives
        // 21200, whose error text starts with the server's code 66660001.
        assertEquals("21100", host.signIn(loginParam("https://nobody.example/")).getEvent());
        velnedex.data.EventReporter server = host.signIn(withoutSign());
        assertEquals("21200", server.getEvent());
        assertTrue(server.getError().startsWith("66660001,"));
    }

    private static com.webank.recordverify.net.model.LoginParam withoutSign() {
        com.webank.recordverify.net.model.LoginParam param = loginParam(RecordHost.BASE_URL);
        param.setSign("");
        return param;
    }

    @Test
    public void refusedPermissionEndsWith31001() throws Exception {
        // 1024 is the request code answered here; -1 denies both the camera and the microphone.
        host.start(host.config()).get().onRequestPermissionsResult(1024,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[]{-1, -1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the SDK's own permission dialog", dialog);
        // Declining the SDK's dialog ends the flow, and 200 ms of idle lets the result reach the
        // callback.
        dialog.findViewById(R.id.wb_rv_button_no).performClick();
        idle(200);
        assertEquals("31001", code(host.results.get(0)));
    }

    @Test
    public void recordsWithFaceAndVoiceThenUploads() throws Exception {
        grant();
        assertNull(host.signIn(loginParam(RecordHost.BASE_URL)));
        ActivityController<RecordVerifyActivity> controller = host.start(host.config());
        // Set after start but before the frames, so the microphone delivers voice while reading.
        RecordHost.micLevel = 3000;
        record(controller.get(), true);
        ReporterConfig result = host.results.get(0);
        // A null code is success; the assertion message prints the face and voice flags to explain
        // a failure.
        assertNull(code(result) + " face " + result.isEnabled() + " voice " + result.isDebug(), code(result));
        assertTrue(result.isVerbose());
        // The latest upload the backend received must match the result: its encryptContent equals
        // the result's name, and bizScene carries the config's sign value.
        RecordBackend.Upload upload = host.backend.uploads.get(host.backend.uploads.size() - 1);
        assertEquals(upload.encryptContent, result.getName());
        assertTrue(upload.video.length > 0);
        assertEquals("loan", upload.fields.get("bizScene"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void silenceWithoutAFaceEndsWith31004() throws Exception {
        grant();
        assertNull(host.signIn(loginParam(RecordHost.BASE_URL)));
        ActivityController<RecordVerifyActivity> controller = host.start(host.config());
        // micLevel stays 0 from the host, so this run has neither face nor voice.
        record(controller.get(), false);
        ReporterConfig result = host.results.get(0);
        assertEquals("31004", code(result));
        // Both flags, printed as face and voice in the test above, are false.
        assertFalse(result.isEnabled());
        assertFalse(result.isDebug());
    }

    private RecordVerifyActivity uploadPage(String token) throws Exception {
        grant();
        assertNull(host.signIn(loginParam(RecordHost.BASE_URL)));
        // A null token keeps the signed-in session id; any other value replaces it, as not-a-token
        // does below to get the upload refused.
        ModelConfig.setSessionId(token == null ? ModelConfig.getSessionId() : token);
        ActivityController<RecordVerifyActivity> controller = host.start(host.config());
        File dir = new File(host.app.getFilesDir(), "take");
        dir.mkdirs();
        // The recording the upload page will send, written under files/take.
        File video = new File(dir, "result1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("sdkConfig", host.config());
        bundle.putString("recordFilePath", video.getPath());
        // Jumps straight to the upload fragment with the config and the file path, without
        // recording.
        controller.get().replaceFragment(RecordVerifyActivity.FragmentType.UploadFragment, bundle);
        // Three 100 ms steps let the fragment come up and start its upload.
        idle(300);
        return controller.get();
    }

    @Test
    public void refusedUploadEndsWith41200() throws Exception {
        uploadPage("not-a-token");
        idleUntil("the upload's result", () -> !host.results.isEmpty());
        ReporterConfig result = host.results.get(0);
        assertEquals("41200", code(result));
        // The backend's refusal code travels in the reporter's params.
        assertEquals("66660011", result.getEventReporter().getParams().get("code"));
    }

    @Test
    public void homeKeyEndsWith31000() throws Exception {
        grant();
        ActivityController<RecordVerifyActivity> controller = host.start(host.config());
        // The system broadcast sent when the home key is pressed, with reason homekey, ends the
        // flow with 31000 and finishes the page.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertEquals("31000", code(host.results.get(0)));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void giveUpDialogOnUploadPageComesBackAfterCancel() throws Exception {
        RecordVerifyActivity activity = uploadPage(null);
        View page = activity.getFragmentManager().findFragmentByTag("UploadFragment").getView();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A back key-up on the upload page's view opens the give-up dialog.
        page.dispatchKeyEvent(back);
        Dialog first = ShadowDialog.getLatestDialog();
        // No dismisses the dialog and leaves the upload page in place, so a second back opens it
        // again.
        first.findViewById(R.id.wb_rv_button_no).performClick();
        assertFalse(first.isShowing());
        page.dispatchKeyEvent(back);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue("shown again", second.isShowing());
        second.findViewById(R.id.wb_rv_button_yes).performClick();
        assertEquals("31000", code(host.results.get(0)));
    }

    @Test
    public void givingUpWhileTheUploadRunsIsTheOnlyResult() throws Exception {
        RecordVerifyActivity activity = uploadPage(null);
        activity.getFragmentManager().findFragmentByTag("UploadFragment").getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.wb_rv_button_yes).performClick();
        com.webank.recordverify.ui.component.ArcLoadingView arc = activity.findViewById(R.id.wb_rv_upload_loading_arc);
        // Waits until the loading arc reaches 1, which the wait names as the upload's answer and
        // closing animation, then checks that giving up is still the only result.
        idleUntil("the upload's answer and closing animation", () -> arc.progress == 1f);
        assertEquals(1, host.results.size());
        assertEquals("31000", code(host.results.get(0)));
    }
}
