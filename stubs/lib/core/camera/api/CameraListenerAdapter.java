/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api;

import lib.core.camera.api.config.CameraResult;
import lib.core.camera.api.device.CameraHandle;
import lib.core.camera.api.device.CameraSession;

/** The camera's state changes; override the ones needed. */
public class CameraListenerAdapter {
    public void onOpened(CameraSession session, CameraHandle handle, CameraResult result) {
    }

    public void onPreviewStarted(CameraSession session) {
    }

    public void onClosed() {
    }
}
