/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config.feature;

import android.hardware.Camera;

public enum CameraFacing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK), FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    public final int value;

    CameraFacing(int value) {
        this.value = value;
    }
}
