/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.device;

import java.util.List;

import lib.core.camera.api.config.size.PreviewSize;
import lib.core.camera.api.device.legacy.CameraDevice;

/** Chooses the preview size among the supported ones; null means no preference. */
public interface ResolutionSelector {
    Object select(List sizeList, CameraDevice device);

    /** The default: the supported size nearest to 640x480 by area. */
    static ResolutionSelector create() {
        return new ResolutionSelector() {
            @Override
            public Object select(List sizeList, CameraDevice device) {
                PreviewSize best = null;
                for (Object o : sizeList) {
                    PreviewSize s = (PreviewSize) o;
                    if (best == null || Math.abs(s.width * s.height - 640 * 480)
                            < Math.abs(best.width * best.height - 640 * 480)) {
                        best = s;
                    }
                }
                return best;
            }
        };
    }
}
