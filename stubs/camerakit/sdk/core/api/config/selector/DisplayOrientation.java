/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config.selector;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import camerakit.sdk.core.api.CameraInfo;
import camerakit.sdk.core.api.util.ScreenUtils;

/** Rotation that shows the preview upright on the current screen. */
public final class DisplayOrientation {
    private DisplayOrientation() {
    }

    public static Selector<Integer> fromContext(final Context context) {
        return new Selector<Integer>() {
            @Override
            public Integer select(List<Integer> items, CameraInfo info) {
                int degrees = ScreenUtils.c(context);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return (360 - (info.orientation + degrees) % 360) % 360;
                }
                return (info.orientation - degrees + 360) % 360;
            }
        };
    }
}
