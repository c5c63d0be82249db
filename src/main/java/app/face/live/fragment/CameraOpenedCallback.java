/*
 * Camera listener that copies the opened camera's preview size, id, facing, orientation and handle
 * into the live-detection fragment, then starts pose detection and sizes the face detector's
 * preview. onOpened does the main work: it reads camera info, sets the display orientation by hand
 * for one device model, and gets a rotate tag from RotateSetting. If a model has been initialised,
 * it marks the shared PoseDetector process as running with that tag. It then swaps width and
 * height into the FaceDetectController when the tag is 5 or above, and posts PreviewSizeRunnable
 * to the UI thread. onPreviewStarted reports a success result to the fragment and, when enabled,
 * starts Turing SDK collection on the camera that onOpened stored.
 */
package app.face.live.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import lib.core.camera.api.CameraListenerAdapter;
import lib.core.camera.api.config.CameraResult;
import lib.core.camera.api.device.CameraHandle;
import lib.core.camera.api.device.CameraSession;
import lib.core.camera.api.device.legacy.CameraDevice;
import app.core.model.FaceDetectController;
import facekit.core.light.base.detect.PoseDetectProcess;
import facekit.core.light.base.detect.PoseDetector;

import com.tencent.youtu.ytposedetect.jni.YTPoseDetectJNIInterface;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

public class CameraOpenedCallback extends CameraListenerAdapter {

    @Override
    public void onClosed() {
        super.onClosed();
        WLogger.d("FaceLiveFragment", "camera closed!");
    }

    @Override
    public void onPreviewStarted(CameraSession device) {
        super.onPreviewStarted(device);
        WLogger.i("FaceLiveFragment", "cam start preview");
        // The fragment's shared verifyResult object is reused: code 0 and message success are
        // written into it before it goes to showResult.
        fragment.verifyResult.setErrorCode(0);
        fragment.verifyResult.setErrorMessage("success");
        fragment.showResult(fragment.verifyResult);

        //start sdk
        if (WbFaceVerifySdk.getInstance().isUseTuringSdk()) {
            // Collection runs on the camera handle that onOpened stored in fragment.camera.
            WBTuringDefenderSdk.getInstance(fragment.getActivity().getApplicationContext()).startCollect(fragment.camera ,WbFaceVerifySdk.getInstance().getRiskId());
        }
    }

    @Override
    public void onOpened(CameraSession device, CameraHandle handle, CameraResult config) {
        super.onOpened(device, handle, config);
        WLogger.d("FaceLiveFragment", "cameraOpened ,previewSize=" + config.getPreviewSize().toString());
        // Raw preview dimensions; PreviewSizeRunnable reads them later for the aspect ratio, and
        // the detector block near the end may swap them.
        fragment.previewWidth = config.getPreviewSize().getWidth();
        fragment.previewHeight = config.getPreviewSize().getHeight();

        // Assumes the legacy camera backend; any other handle type throws ClassCastException here.
        CameraDevice params = (CameraDevice) handle;
        fragment.cameraId = params.getCameraId();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Fills cameraInfo for this id, so the facing and orientation copied below come from the
        // device itself.
        Camera.getCameraInfo(fragment.cameraId, cameraInfo);
        fragment.cameraFacing = cameraInfo.facing;
        fragment.cameraOrientation = cameraInfo.orientation;
        WLogger.d("FaceLiveFragment", "cameraInfo.orientation =" + cameraInfo.orientation);

        fragment.camera = params.getCamera();
        // the M5 model gets its display orientation set by hand
        if (Build.MODEL.equals("M5")) {
            // Converts the display rotation constant into degrees: ROTATION_90 gives 90, and any
            // unmatched value gives 0.
            int rotation = ((WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation();
            int degrees;
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
            // Forces the stored facing to front on this model, overriding cameraInfo; calRotateTag
            // below still receives the original cameraInfo.facing.
            fragment.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Example: sensor orientation 270 with display 90 gives (360 - 0) % 360 = 0;
            // orientation 270 with display 0 gives (360 - 270) % 360 = 90. The outer modulo keeps
            // the result within 0 to 359.
            fragment.camera.setDisplayOrientation((360 - (fragment.cameraOrientation + degrees) % 360) % 360);
        }
        // calRotateTag stores its result in RotateSetting, which getRotate then reads, so the two
        // calls must stay in this order.
        RotateSetting.calRotateTag(fragment.getActivity(), fragment.cameraId, cameraInfo.facing);
        int rotate = RotateSetting.getRotate();
        WLogger.d("FaceLiveFragment", "cameraOpened ,rotate=" + rotate);

        // start pose detection with the current rotate tag
        StartListener listener = new StartListener(fragment);
        String tag = PoseDetector.TAG;
        YTPoseDetectJNIInterface.nativeLog(tag, "[YTPoseDetectInterface.start] ---");
        // The listener is installed on the static PoseDetector before the model check so the
        // success branch can invoke it through startListener.
        PoseDetector.startListener = listener;
        // Detection starts only when at least one model has been initialised; otherwise failure
        // code 2 is reported and the process fields stay unchanged.
        if (PoseDetector.initModelCount > 0) {
            PoseDetectProcess process = PoseDetector.process;
            // A process that is already running is only logged, not stopped; its rotate tag is
            // simply overwritten.
            if (process.isRunning) {
                WLogger.d(PoseDetectProcess.TAG,
                        "Restart FaceDetect process. YTPoseDetectInterface.stop() should be called before the next start, or maybe camera's parameter may be setting wrong.");
            }
            process.rotateTag = rotate;
            process.isRunning = true;
            YTPoseDetectJNIInterface.nativeLog(tag, "[YTPoseDetectInterface.noticeSuccess] ---");
            PoseDetector.startListener.onSuccess();
            // Cleared after one notification, so a listener fires at most once per start.
            PoseDetector.startListener = null;
            PoseDetector.isStarted = true;
        } else {
            PoseDetector.noticeFailed(2, "Not init model.", "Call YTPoseDetectInterface.initModel() before.");
        }

        WLogger.d("FaceLiveFragment", "start set previewSize");
        FaceDetectController controller = fragment.faceDetectController;
        // Tags of 5 and above give the detector swapped dimensions and orientationMode 0; a
        // 640x480 preview then becomes width 480, height 640.
        if (rotate >= 5) {
            controller.previewWidth = fragment.previewHeight;
            controller.previewHeight = fragment.previewWidth;
            controller.orientationMode = 0;
        } else {
            controller.previewWidth = fragment.previewWidth;
            controller.previewHeight = fragment.previewHeight;
            controller.orientationMode = 1;
        }

        WLogger.e("FaceLiveFragment", "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());
        // The preview-frame layout update is handed to the UI thread, since views must be changed
        // there; the log above records the calling thread.
        ThreadOperate.runOnUiThread(new PreviewSizeRunnable(fragment));
    }

    /**
     * Owning fragment whose camera and preview fields this callback writes.
     */
    public final FaceLiveFragment fragment;

    public CameraOpenedCallback(FaceLiveFragment outer) {
        super();
        fragment = outer;
    }
}
