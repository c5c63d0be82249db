/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.preview;

import java.util.ArrayList;
import java.util.List;

import camerakit.sdk.core.api.callback.Callbacks;

/** Hands the next frame to every callback waiting for one, then forgets them. */
public class PreviewSource {
    private final List<Callbacks.FrameCallback<PreviewFrame>> oneShot = new ArrayList<>();

    public synchronized void addOneShotCallback(Callbacks.FrameCallback<PreviewFrame> callback) {
        oneShot.add(callback);
    }

    public void deliver(PreviewFrame frame) {
        List<Callbacks.FrameCallback<PreviewFrame>> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(oneShot);
            oneShot.clear();
        }
        for (Callbacks.FrameCallback<PreviewFrame> cb : waiting) {
            cb.onAvailable(frame);
        }
    }

    public synchronized void clear() {
        oneShot.clear();
    }
}
