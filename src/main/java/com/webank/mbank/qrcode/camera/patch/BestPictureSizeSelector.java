package com.webank.mbank.qrcode.camera.patch;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import camerakit.sdk.core.api.CameraInfo;
import camerakit.sdk.core.api.config.selector.SizeSelector;
import camerakit.sdk.core.api.config.size.CameraSize;
import camerakit.sdk.core.api.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Chooses a camera picture size that fits the screen's orientation and aspect ratio.
 */
public class BestPictureSizeSelector implements SizeSelector<CameraSize> {
    private static final String TAG = "BestPictureSizeSelector";

    private static final int MIN_PREVIEW_PIXELS = 480 * 320;

    private static final double MAX_ASPECT_DISTORTION = 0.16;

    private Context mContext;

    public BestPictureSizeSelector(Context context) {
        mContext = context;
    }

    @Override
    public CameraSize select(List<CameraSize> sizes, CameraInfo cameraInfo) {
        final int displayOrientation = cameraInfo.c();
        final int screenOrientation = ScreenUtils.c(mContext);

        final Point size = findBestPictureSize(sizes, new CameraSize(ScreenUtils.b(mContext)),
                screenOrientation, displayOrientation);
        return new CameraSize(size);
    }

    /**
     * Picks a picture size close to the screen's aspect ratio: an exact screen match first,
     * then the size whose a() value is closest to the screen's, and 640x480 as a fallback.
     */
    public static Point findBestPictureSize(List<CameraSize> sizes, CameraSize screenResolution,
            int screenOrientation, int displayOrientation) {
        if (sizes == null)
            return null;
        // Copy so removals leave the caller's list untouched; the 640x480 fallback still scans the
        // original.
        List<CameraSize> filteredSizes = new ArrayList<CameraSize>(sizes);
        // True when the orientations differ by 90 degrees (e.g. screen 0, display 90); width and
        // height are then swapped to match the screen.
        boolean isCameraRotated = (screenOrientation % 180) != (displayOrientation % 180);
        double screenaspectRatio = screenResolution.width / (double)screenResolution.height;
        // Remove sizes that are unsuitable
        Iterator<CameraSize> it = filteredSizes.iterator();

        while (it.hasNext()) {
            CameraSize size = it.next();
            int realWidth = size.c();
            int realHeight = size.b();
            int pixels = realWidth * realHeight;
            // Sizes under 153,600 pixels (480x320) are dropped.
            if (pixels < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            int width = isCameraRotated ? realHeight : realWidth;
            int height = isCameraRotated ? realWidth : realHeight;
            double aspectratio = width / (double)height;
            // Against a 1080x1920 screen (0.5625), a swapped 4:3 size (0.75) differs by 0.1875 and
            // is dropped.
            if (Math.abs(aspectratio - screenaspectRatio) > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }
            // Found a preview size that matches exactly the screen resolution: done!
            if (width == screenResolution.width && height == screenResolution.height) {

                // Returns the unswapped dimensions.
                Point bestPictureSize = new Point(realWidth, realHeight);
                Log.d(TAG, "found preview resolution exactly matching screen resolutions: " + bestPictureSize);
                return bestPictureSize;
            }
        }
        // find the remaining size whose a() value differs least from the screen's
        int targetRatio = screenResolution.a();
        if (!filteredSizes.isEmpty()) {
            // The size with the smallest difference wins; ties keep the earlier one, so bestSize
            // is set whenever filteredSizes is non-empty.
            int diff = Integer.MAX_VALUE;
            CameraSize bestSize = null;
            for (CameraSize size : filteredSizes) {
                int newDiff = Math.abs(size.a() - targetRatio);
                if (newDiff < diff) {
                    bestSize = size;
                    diff = newDiff;
                }
            }

            if (bestSize != null) {

                Point bestPictureSize = new Point(bestSize.width, bestSize.height);
                Log.d(TAG, "using minimum diff picture resolution: " + bestPictureSize);
                return bestPictureSize;
            }
        }

        // use default resolution if no get any matched size
        if (filteredSizes.isEmpty()) {
            for (CameraSize size : sizes) {
                if (size.width == 640 && size.height == 480) {
                    return new Point(size.width, size.height);
                }
            }
        }

        return null;
    }
}
