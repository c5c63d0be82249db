/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.error;

/** A camera failure: 1, 11, 21 = opening failed; 3 = the preview did not start. */
public class CameraException extends Exception {
    private final int code;
    private final String description;

    public CameraException(int code, String description) {
        super(code + ": " + description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
