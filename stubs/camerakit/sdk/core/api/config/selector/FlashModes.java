/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config.selector;

import android.hardware.Camera;

import java.util.List;

import camerakit.sdk.core.api.CameraInfo;

public final class FlashModes {
    private FlashModes() {
    }

    public static Selector<String> off() {
        return one(Camera.Parameters.FLASH_MODE_OFF);
    }

    public static Selector<String> torch() {
        return one(Camera.Parameters.FLASH_MODE_TORCH);
    }

    static Selector<String> one(final String value) {
        return new Selector<String>() {
            @Override
            public String select(List<String> items, CameraInfo info) {
                return items != null && items.contains(value) ? value : null;
            }
        };
    }

    /** The first selector that picks something wins. */
    @SafeVarargs
    public static <T> Selector<T> firstAvailable(final Selector<T>... selectors) {
        return new Selector<T>() {
            @Override
            public T select(List<T> items, CameraInfo info) {
                for (Selector<T> s : selectors) {
                    T picked = s.select(items, info);
                    if (picked != null) {
                        return picked;
                    }
                }
                return null;
            }
        };
    }
}
