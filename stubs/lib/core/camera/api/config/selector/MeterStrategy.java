/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config.selector;

import java.util.List;

/** Focus/metering choice. */
public final class MeterStrategy {
    private MeterStrategy() {
    }

    /** Continuous focus where offered, else the camera's first supported mode. */
    public static ModeSelector defaultStrategy() {
        return new ModeSelector() {
            @Override
            public String select(List<String> supported) {
                if (supported.contains("continuous-video")) {
                    return "continuous-video";
                }
                return supported.isEmpty() ? null : supported.get(0);
            }
        };
    }
}
