/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.resolution;

import java.util.List;

import camerakit.sdk.core.api.CameraInfo;
import camerakit.sdk.core.api.config.selector.Selector;
import camerakit.sdk.core.api.config.size.CameraSize;

/** Preview size: the largest one up to 1920x1080 pixels, else the smallest. */
public final class ResolutionSelector {
    private ResolutionSelector() {
    }

    public static Selector<CameraSize> create() {
        return new Selector<CameraSize>() {
            @Override
            public CameraSize select(List<CameraSize> items, CameraInfo info) {
                CameraSize best = null;
                CameraSize smallest = null;
                for (CameraSize s : items) {
                    if (s.a() <= 1920 * 1080 && (best == null || s.a() > best.a())) {
                        best = s;
                    }
                    if (smallest == null || s.a() < smallest.a()) {
                        smallest = s;
                    }
                }
                return best != null ? best : smallest;
            }
        };
    }
}
