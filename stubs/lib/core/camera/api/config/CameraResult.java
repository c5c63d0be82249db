/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config;

import lib.core.camera.api.config.size.PreviewSize;

/** What the opened camera was set to. */
public class CameraResult {
    private final PreviewSize previewSize;

    public CameraResult(PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public PreviewSize getPreviewSize() {
        return previewSize;
    }
}
