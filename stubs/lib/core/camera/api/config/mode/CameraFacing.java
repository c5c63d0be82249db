/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config.mode;

public enum CameraFacing {
    FRONT, BACK
}
