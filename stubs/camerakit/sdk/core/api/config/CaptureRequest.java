/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.config;

import camerakit.sdk.core.api.config.selector.Selector;

/** A change of settings applied to a running camera. */
public class CaptureRequest {
    public final Selector<String> flashMode;

    CaptureRequest(Selector<String> flashMode) {
        this.flashMode = flashMode;
    }

    public static class CaptureRequestBuilder {
        private Selector<String> flashMode;

        public CaptureRequestBuilder flashMode(Selector<String> selector) {
            this.flashMode = selector;
            return this;
        }

        public CaptureRequest build() {
            return new CaptureRequest(flashMode);
        }
    }
}
