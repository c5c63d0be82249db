/*
 * Scans a QR code from a gallery picture end to end. setUp grants camera and storage access and
 * installs MediaStoreFake, and each test adds one picture to it. pickTheOnlyPicture then drives
 * the scanner's gallery button, the ImageGridActivity it starts for result, and the hand-back of
 * that result. Outcomes are read from QRScanTest.finished, the listener log shared with
 * QRScanTest, so setUp clears it first.
 */
package com.webank.mbank.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TextView;

import com.webank.cfasdk.R;
import com.webank.mbank.baseui.imagepicker.ui.ImageGridActivity;
import com.webank.mbank.baseui.imagepicker.ui.MediaStoreFake;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Decoding a QR code from a gallery picture: the gallery button, the picker, the decode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryDecodeTest {
    private QRScanActivity activity;

    @Before
    public void setUp() {
        QRScanTest.finished.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 with default CameraInfo values, so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        MediaStoreFake.install();
    }

    /** Opens the gallery from the scanner, picks the only picture and hands the result back. */
    private void pickTheOnlyPicture() throws Exception {
        activity = QRScanTest.startScan();
        activity.findViewById(R.id.rl_gallery).performClick();
        // The gallery is started for result; its intent builds the picker activity and is later
        // matched by receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        GridView gridView = grid.findViewById(R.id.grid);
        // The grid is filled later, so the wait for a non-zero count comes before any item is
        // touched.
        QRScanTest.idleUntil("the picture in the grid", () -> gridView.getAdapter().getCount() > 0);
        assertEquals("扫一扫", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
        // Builds the first item's view from the adapter and ticks its check box, the only
        // selection made before confirming.
        gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.btn_check).performClick();
        grid.findViewById(R.id.btn_pick_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // Delivers the picker's result intent to the scanner as if the picker had returned
        // normally, which starts the decode.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
    }

    @Test
    public void pictureWithCodeAnswersItsText() throws Exception {
        MediaStoreFake.addPicture(MediaStoreFake.picture("gallery-code-7", 300), "code.png");
        pickTheOnlyPicture();
        // The decode answers through the listener: entry [0] is the reason code, 0 here, and [1]
        // is the decoded text.
        QRScanTest.idleUntil("the scan's answer", () -> !QRScanTest.finished.isEmpty());

        assertEquals(0, QRScanTest.finished.get(0)[0]);
        assertEquals("gallery-code-7", QRScanTest.finished.get(0)[1]);
    }

    @Test
    public void pictureWithoutCodeShowsTheDialogAfterTheScaledRetry() throws Exception {
        // A picture built with null text carries no code, so the scanner shows its no-code dialog
        // and the listener log stays empty.
        MediaStoreFake.addPicture(MediaStoreFake.picture(null, 120), "plain.png");
        pickTheOnlyPicture();
        QRScanTest.idleUntil("the no-code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());

        DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未识别到二维码", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(QRScanTest.finished.isEmpty());
    }
}
