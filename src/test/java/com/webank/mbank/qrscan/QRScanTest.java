/*
 * Exercises the camera scan as a host app starts it. startScanController calls
 * CodeScanManager.startCodeScan from a plain host activity, builds the QRScanActivity it launches,
 * and logs each listener call into finished. Tests reach the opened Camera by reflection, feed it
 * NV21 preview frames drawn by frameWithCode with ZXing's QRCodeWriter, and wait with idleUntil
 * for the asynchronous decode to answer. finished, startScan and idleUntil are shared with
 * GalleryDecodeTest.
 */
package com.webank.mbank.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.webank.cfasdk.R;
import com.webank.mbank.qrcode.ui.QRCodeView;
import com.webank.mbank.qrcode.util.ProcessDataTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import testing.Await;

/** The camera scan, from where the web SDK hands over (CodeScanManager.startCodeScan). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRScanTest {
    /**
     * Static so the listener lambda and GalleryDecodeTest can both reach it, which is why every
     * setUp must clear it.
     */
    static final List<Object[]> finished = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        finished.clear();
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers back camera 0 mounted at 90 degrees, so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the scan as QRCodeModule does and builds the activity it starts. */
    static QRScanActivity startScan() {
        return startScanController().get();
    }

    static ActivityController<QRScanActivity> startScanController() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeConfig config = new QRCodeConfig.Builder()
                .setPlayScanSuccessSound(true)
                .setTopRightButtonTextAndVisible("", false)
                .setPayButtonVisible(false)
                .setSettingDialogContentAndTitle("请在设置中开启相机权限", "相机权限未开启")
                .setCameraPermissionTipAndTitle("希望访问您的相机", "获取相机权限")
                .setStoragePermissionTipAndTitle("希望允许读写存储", "获取读写存储权限")
                .build();
        // Each listener call appends one entry, with the reason first and the result text second.
        CodeScanManager.INSTANCE.startCodeScan(host, config, (reason, result) -> finished.add(new Object[]{reason, result}));
        // startCodeScan launches the scanner from the host, and its intent is what the scan
        // activity is built with.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(QRScanActivity.class, started).setup();
    }

    static void idleUntil(String what, java.util.function.BooleanSupplier done) {
        // Await.until waits for done first; then one idle runs whatever the answer posted to the
        // main looper.
        Await.until(what, done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the scanner's decode of the last frame (on a thread of its own) is over and handed on. */
    static boolean decoded(QRScanActivity activity) {
        ProcessDataTask task = ((QRCodeView) activity.findViewById(R.id.zxingview)).getMProcessDataTask();
        // A null task reads as not decoded, and only FINISHED status counts, so a running decode
        // still reads false.
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** The opened android.hardware.Camera, found by type along zxingview's fields. */
    public static Camera camera(QRScanActivity activity) throws Exception {
        Object o = activity.findViewById(R.id.zxingview);
        // Each step replaces o with its first field of the named type, so the chain runs from the
        // view to WeCameraManager, then CameraInstance, then Camera.
        for (String type : new String[]{"WeCameraManager", "CameraInstance", "Camera"}) {
            o = fieldOfType(o, type);
        }
        return (Camera) o;
    }

    private static Object fieldOfType(Object o, String simpleName) throws Exception {
        // Searches the runtime class and then its superclasses, so an inherited field is found
        // too; the first match in declaration order wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().getSimpleName().equals(simpleName)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        // Fails the test, naming the missing type and the class searched.
        throw new AssertionError("no " + simpleName + " in " + o.getClass());
    }

    /** An NV21 preview frame of the camera's preview size with a QR code of text on white. */
    public static byte[] frameWithCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane:
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        // 128 in every chroma byte leaves the colour neutral, so only the white luma and the dark
        // modules carry the picture.
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // The code takes three quarters of the shorter side (360 for 640x480), which leaves room
        // for the 10-pixel offset below.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0, shifted 10 pixels right and down from the
                    // corner.
                    nv21[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void cameraFrameWithCodeAnswersItsText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = startScan();
        Camera camera = camera(activity);
        // Previewing shows that the scanner has opened the camera and is waiting for frames.
        assertTrue(shadowOf(camera).isPreviewing());

        // Hands the frame to the scanner's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frameWithCode(camera, "https://pay.example/qr?id=42"));
        idleUntil("the scan's answer", () -> !finished.isEmpty());

        assertEquals(0, finished.get(0)[0]);
        assertEquals("https://pay.example/qr?id=42", finished.get(0)[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeKeepsScanningUntilOneComes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = startScan();
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An all-zero buffer of the right size is a black frame with no code.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Waiting for this decode to finish, rather than for an answer, shows that the empty frame
        // was processed and produced nothing.
        idleUntil("the empty frame's decode", () -> decoded(activity));
        assertTrue(finished.isEmpty());

        // Previewing goes on after the empty frame, so this later frame is still decoded.
        shadowOf(camera).invokePreviewCallback(frameWithCode(camera, "second"));
        idleUntil("the scan's answer", () -> !finished.isEmpty());
        assertEquals("second", finished.get(0)[1]);
    }

    @Test
    public void torchTogglesThenBackAnswersCancel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = startScan();
        Camera camera = camera(activity);
        Camera.Parameters withTorch = camera.getParameters();
        // Lists torch and off as supported modes, the two values the flash button is then seen to
        // switch between.
        shadowOf(withTorch).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(withTorch);

        activity.findViewById(R.id.rl_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        activity.findViewById(R.id.rl_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Back answers the listener with reason 2 and releases the camera.
        activity.onBackPressed();
        assertEquals(2, finished.get(0)[0]);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void refusedCameraPermissionTellsTheListener() throws Exception {
        // With a rationale due, the scanner shows its own tip, carrying the config's camera tip
        // text, before asking the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        QRScanActivity activity = startScan();
        // the in-app tip comes first; "好" asks the system
        DialogView tip = (DialogView) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("希望访问您的相机", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.my_button_yes).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // -1 denies the camera; the scanner answers QUITE_SCAN_PERMISSION_LEAK and finishes.
        activity.onRequestPermissionsResult(QRScanActivity.PERMISSION_CAMERA_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});

        assertEquals(CodeScanManager.QUITE_SCAN_PERMISSION_LEAK, finished.get(0)[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheCameraTipShowsAsksAgainOnReturn() {
        // No permission is granted here, so the camera tip is up when the activity leaves.
        ActivityController<QRScanActivity> scan = startScanController();
        // A full leave and return: the scanner must stay open, with a dialog showing.
        scan.pause().stop().start().resume();
        assertFalse(scan.get().isFinishing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
