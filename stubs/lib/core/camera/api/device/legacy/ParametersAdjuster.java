/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.device.legacy;

import android.hardware.Camera;

/** Last say on the parameters before the preview starts. */
public interface ParametersAdjuster {
    void adjust(Camera.Parameters parameters, CameraDevice device);
}
