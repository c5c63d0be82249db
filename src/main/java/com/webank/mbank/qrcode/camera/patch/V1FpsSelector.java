package com.webank.mbank.qrcode.camera.patch;

import java.util.List;

import camerakit.sdk.core.api.CameraInfo;
import camerakit.sdk.core.api.config.selector.Selector;

/**
 * Fallback preview fps range (x1000): the highest maximum, then the highest minimum.
 */
public class V1FpsSelector implements Selector<int[]> {
    @Override
    public int[] select(List<int[]> ranges, CameraInfo info) {
        int[] best = null;
        for (int[] r : ranges) {
            if (best == null || r[1] > best[1] || (r[1] == best[1] && r[0] > best[0])) {
                best = r;
            }
        }
        return best;
    }
}
