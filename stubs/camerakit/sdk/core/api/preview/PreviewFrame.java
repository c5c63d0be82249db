/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.preview;

import camerakit.sdk.core.api.config.size.CameraSize;

/** One preview frame (NV21). */
public class PreviewFrame {
    private final byte[] data;
    private final CameraSize size;
    private final int orientation;

    public PreviewFrame(byte[] data, CameraSize size, int orientation) {
        this.data = data;
        this.size = size;
        this.orientation = orientation;
    }

    public byte[] data() {
        return data;
    }

    public CameraSize size() {
        return size;
    }

    public String frameInfo() {
        return size.width + "x" + size.height + " rotation " + orientation + " bytes " + data.length;
    }
}
