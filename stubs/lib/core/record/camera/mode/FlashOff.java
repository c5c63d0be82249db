/* Stand-in for the maker's record library camera settings (lib.core.record.camera, not served), used with the lib.core.camera.api stand-in. */
package lib.core.record.camera.mode;

import java.util.List;

import lib.core.camera.api.config.selector.ModeSelector;

/** Selects flash mode off where the camera supports it. */
public class FlashOff implements ModeSelector {
    @Override
    public String select(List<String> supported) {
        return supported.contains("off") ? "off" : null;
    }
}
