/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.device.legacy;

import android.hardware.Camera;

import lib.core.camera.api.device.CameraHandle;

/** An opened android.hardware.Camera and its id. */
public class CameraDevice implements CameraHandle {
    private final Camera camera;
    private final int cameraId;

    public CameraDevice(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }
}
