/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config.size;

import android.graphics.Point;

/** A size: c() is the width, b() the height, a() the area. */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A null point (a selector that found nothing) gives an empty size. */
    public CameraSize(Point p) {
        this(p == null ? 0 : p.x, p == null ? 0 : p.y);
    }

    public int a() {
        return width * height;
    }

    public int b() {
        return height;
    }

    public int c() {
        return width;
    }
}
