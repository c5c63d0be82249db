/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.callback;

public final class Callbacks {
    private Callbacks() {
    }

    public interface FrameCallback<T> {
        void onAvailable(T frame);
    }

    public interface ErrorCallback {
        void onError(Exception e);
    }
}
