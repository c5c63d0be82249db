/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config.mode;

/** How the preview fills its view. */
public enum CropMode {
    CROP_CENTER, FIT_CENTER
}
