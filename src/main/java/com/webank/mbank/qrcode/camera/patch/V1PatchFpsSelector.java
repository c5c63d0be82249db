package com.webank.mbank.qrcode.camera.patch;

import java.util.List;

import camerakit.sdk.core.api.CameraInfo;
import camerakit.sdk.core.api.config.selector.Selector;

/**
 * Preview fps range (x1000) up to 30 fps with the highest minimum; null if none.
 */
public class V1PatchFpsSelector implements Selector<int[]> {
    @Override
    public int[] select(List<int[]> ranges, CameraInfo info) {
        int[] best = null;
        for (int[] r : ranges) {
            if (r[1] <= 30000 && (best == null || r[0] > best[0] || (r[0] == best[0] && r[1] > best[1]))) {
                best = r;
            }
        }
        return best;
    }
}
