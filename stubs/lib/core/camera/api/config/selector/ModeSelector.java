/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config.selector;

import java.util.List;

/** Picks one of the camera's supported modes (flash or focus), or null when none fits. */
public interface ModeSelector {
    String select(List<String> supported);
}
