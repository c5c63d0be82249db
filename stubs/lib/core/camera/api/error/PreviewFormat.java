/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.error;

/** The library-wide error listener, told of errors of cameras built without their own one. */
public final class PreviewFormat {
    public static CameraErrorListener errorListener;

    private PreviewFormat() {
    }

    public static void setErrorListener(CameraErrorListener listener) {
        errorListener = listener;
    }
}
