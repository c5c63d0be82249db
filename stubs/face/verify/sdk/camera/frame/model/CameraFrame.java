/*
 * Stand-in for the maker's camera library (face.verify.sdk.camera.frame.model): one preview frame.
 */
package face.verify.sdk.camera.frame.model;

public class CameraFrame {
    private final byte[] data;

    public CameraFrame(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
