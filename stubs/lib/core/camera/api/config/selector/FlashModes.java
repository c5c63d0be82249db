/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.config.selector;

import java.util.List;

/** Selector combinators. */
public final class FlashModes {
    private FlashModes() {
    }

    /** The first selector that finds a supported mode wins. */
    public static ModeSelector of(final ModeSelector... selectors) {
        return new ModeSelector() {
            @Override
            public String select(List<String> supported) {
                for (ModeSelector selector : selectors) {
                    String mode = selector.select(supported);
                    if (mode != null) {
                        return mode;
                    }
                }
                return null;
            }
        };
    }
}
