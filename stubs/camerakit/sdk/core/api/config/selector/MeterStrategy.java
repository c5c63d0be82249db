/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config.selector;

import android.hardware.Camera;

/** Focus mode: continuous when the camera has it, else auto. */
public final class MeterStrategy {
    private MeterStrategy() {
    }

    public static Selector<String> standard() {
        return FlashModes.firstAvailable(FlashModes.one(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE),
                FlashModes.one(Camera.Parameters.FOCUS_MODE_AUTO));
    }
}
