/* Stand-in for the maker's record library camera settings (lib.core.record.camera, not served), used with the lib.core.camera.api stand-in. */
package lib.core.record.camera.mode;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import lib.core.camera.api.config.selector.ModeSelector;

/** Selects auto focus where the device has it and the camera supports it. */
public class FocusAuto implements ModeSelector {
    private final boolean hasAutoFocus;

    public FocusAuto(Context context) {
        hasAutoFocus = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    @Override
    public String select(List<String> supported) {
        return hasAutoFocus && supported.contains("auto") ? "auto" : null;
    }
}
