package com.webank.mbank.facelight.tools.cam;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The rotate tag of the camera's frames (EXIF style, 1..8): what makes a frame upright for the
 * screen's rotation, the camera's mounting and, for the front camera, the mirror image.
 */
public class RotateSetting {
    private static int rotate = 1;

    public static void calRotateTag(Activity activity, int cameraId, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        boolean front = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int angle = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        switch (angle) {
            case 90: rotate = front ? 7 : 6; break;
            case 180: rotate = front ? 4 : 3; break;
            case 270: rotate = front ? 5 : 8; break;
            default: rotate = front ? 2 : 1; break;
        }
    }

    public static int getRotate() {
        return rotate;
    }
}
