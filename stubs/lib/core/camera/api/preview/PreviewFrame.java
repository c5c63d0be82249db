/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.preview;

import lib.core.camera.api.config.size.PreviewSize;

/** One NV21 preview frame. Each frame has its own array, so it may be kept after the callback. */
public class PreviewFrame {
    private final byte[] data;
    private final PreviewSize size;

    public PreviewFrame(byte[] data, PreviewSize size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public PreviewSize size() {
        return size;
    }

    /** Keeps the frame past the callback; frames are never recycled here, so it is the frame itself. */
    public PreviewFrame acquire() {
        return this;
    }
}
