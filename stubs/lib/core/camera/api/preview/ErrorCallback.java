/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.preview;

/** Despite its name: the preview-frame callback. */
public interface ErrorCallback {
    void onPreviewFrame(PreviewFrame frame);
}
