/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.device;

/** A running camera (CameraInstance). */
public interface CameraSession {
}
