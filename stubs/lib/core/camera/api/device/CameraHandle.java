/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.device;

/** An opened camera device. */
public interface CameraHandle {
}
