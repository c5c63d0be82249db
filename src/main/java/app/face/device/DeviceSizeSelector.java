package app.face.device;

import android.os.Build;

import lib.core.camera.api.config.size.PreviewSize;
import lib.core.camera.api.device.ResolutionSelector;
import lib.core.camera.api.device.legacy.CameraDevice;

import java.util.List;

/**
 * Supplies a preview size only for one device model and no preference for all others.
 */
public class DeviceSizeSelector implements ResolutionSelector {
    // Only the GT-I9508 gets a fixed 1280x720 size; other models get no preference.
    @Override
    public Object select(List sizeList, CameraDevice mDeviceInfo) {
        PreviewSize result = null;
        // The model string must match exactly, including case, so a model with a suffix gets null.
        if (Build.MODEL.equals("GT-I9508")) {
            result = new PreviewSize(1280, 720);
        }
        return result;
    }
}
