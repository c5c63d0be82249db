/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api;

/** The opened camera: c() is the display orientation in degrees. */
public class CameraInfo {
    public final int id;
    public final int facing;
    public final int orientation;
    private final int displayOrientation;

    public CameraInfo(int id, int facing, int orientation, int displayOrientation) {
        this.id = id;
        this.facing = facing;
        this.orientation = orientation;
        this.displayOrientation = displayOrientation;
    }

    public int c() {
        return displayOrientation;
    }
}
