package com.webank.mbank.qrcode.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the QR scanner: picture decoding, frame brightness, touch spacing and the mapping of
 * preview points to view coordinates.
 */
public class BGAQRCodeUtil {
    /** Mean luminance below this counts as dark. */
    private static final int DARK_THRESHOLD = 60;
    private static final int MAX_PICTURE_SIDE = 1600;
    private static final int MIN_SCALED_SIDE = 800;

    /**
     * Decodes a picture down-sampled so that its longer side stays near MAX_PICTURE_SIDE; null if
     * the file can't be decoded.
     */
    public static Bitmap getDecodeAbleBitmap(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(picturePath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= MAX_PICTURE_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return decode(picturePath, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The second try on a picture: enlarged until its shorter side reaches MIN_SCALED_SIDE (at
     * least twice), its longer side capped at MAX_PICTURE_SIDE * 2.
     */
    public static Bitmap getDecodeScaleBitmap(String picturePath) {
        Bitmap bitmap = getDecodeAbleBitmap(picturePath);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.max(2f, MIN_SCALED_SIDE / (float) Math.min(w, h));
        scale = Math.min(scale, MAX_PICTURE_SIDE * 2f / Math.max(w, h));
        if (scale <= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
    }

    /**
     * Mean of a sparse sample of the Y plane of an NV21 frame; true when it is dark.
     */
    public static boolean handleAmbientBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int step = 10;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int i = y * width + x;
                if (i >= data.length) {
                    break;
                }
                sum += data[i] & 0xFF;
                count++;
            }
        }
        return count > 0 && sum / count < DARK_THRESHOLD;
    }

    public static float calculateFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Maps a point of a landscape preview frame (relative to cropRect when given) into the view's
     * coordinates, turning it upright on a portrait screen.
     */
    public static PointF transform(float originX, float originY, float previewWidth, float previewHeight,
                                   boolean isMirrorPreview, int statusBarHeight, Rect cropRect,
                                   int viewWidth, int viewHeight, Context context) {
        if (cropRect != null) {
            originX += cropRect.left;
            originY += cropRect.top;
        }
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        float x;
        float y;
        if (portrait && previewWidth > previewHeight) {
            x = (previewHeight - originY) * viewWidth / previewHeight;
            y = originX * (viewHeight + statusBarHeight) / previewWidth - statusBarHeight;
        } else {
            x = originX * viewWidth / previewWidth;
            y = originY * viewHeight / previewHeight;
        }
        if (isMirrorPreview) {
            x = viewWidth - x;
        }
        return new PointF(x, y);
    }
}
