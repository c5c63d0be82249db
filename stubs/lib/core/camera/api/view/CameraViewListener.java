/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.view;

/** Told when the preview surface is ready. */
public interface CameraViewListener {
    void onSurfaceReady(CameraView view);
}
