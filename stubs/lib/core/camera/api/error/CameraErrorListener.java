/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.error;

public interface CameraErrorListener {
    void onError(CameraException exception);
}
