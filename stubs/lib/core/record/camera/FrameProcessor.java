/* Stand-in for the maker's record library camera settings (lib.core.record.camera, not served), used with the lib.core.camera.api stand-in. */
package lib.core.record.camera;

import lib.core.camera.api.preview.PreviewFrame;

/** Works on each preview frame before the frame callback gets it; null drops the frame. */
public interface FrameProcessor {
    /** Hands each frame on unchanged. */
    FrameProcessor DEFAULT = new FrameProcessor() {
        @Override
        public PreviewFrame process(PreviewFrame frame) {
            return frame;
        }
    };

    PreviewFrame process(PreviewFrame frame);
}
