/*
 * Keeps one process-wide rotation tag and uses a tag to turn preview frames. calRotateTag reads
 * the chosen camera's facing and orientation, stores them with the requested facing in the
 * WbFaceVerifyConfig singleton and caches config.getTag(). rawCamDataToJpg takes a tag as an
 * argument, encodes the NV21 frame as a JPEG and, when a turn or mirror is needed, decodes,
 * transforms and re-encodes it.
 */
package com.webank.mbank.facelight.tools.cam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;

import java.io.ByteArrayOutputStream;

/**
 * How camera frames are turned for the face check: an EXIF-style tag 1..8 (5..8 swap width and
 * height) worked out from the camera's facing and orientation (WbFaceVerifyConfig.getTag).
 */
public class RotateSetting {
    /**
     * volatile, so a tag written by calRotateTag on one thread is seen by readers on others; it is
     * 1, meaning no turn, until calRotateTag runs.
     */
    private static volatile int rotate = 1;

    public static int getRotate() {
        return rotate;
    }

    public static void calRotateTag(Context context, int cameraId, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WbFaceVerifyConfig config = WbFaceVerifyConfig.getInstance();
        config.setCameraFacing(facing);
        config.setCurCameraFacing(info.facing);
        config.setCameraOrientation(info.orientation);
        // Must come after the three setters, because getTag works from the values they store.
        rotate = config.getTag();
    }

    /** The NV21 frame as an upright JPEG (turned per the tag, mirrored when asked). */
    public static byte[] rawCamDataToJpg(int rotate, byte[] nv21, int width, int height, boolean mirror) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        // Fast path: tag 1 without a mirror returns the first JPEG and skips the decode and the
        // second encode.
        if (rotate == 1 && !mirror) {
            return jpeg.toByteArray();
        }
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        Matrix matrix = new Matrix();
        // Positive angles turn clockwise on screen; with tag 6, a 640x480 frame comes out 480x640,
        // and tags 5 and 7 also flip the turned image horizontally.
        switch (rotate) {
            case 2: matrix.postScale(-1, 1); break;
            case 3: matrix.postRotate(180); break;
            case 4: matrix.postScale(1, -1); break;
            case 5: matrix.postRotate(90); matrix.postScale(-1, 1); break;
            case 6: matrix.postRotate(90); break;
            case 7: matrix.postRotate(270); matrix.postScale(-1, 1); break;
            case 8: matrix.postRotate(270); break;
            default: break;
        }
        // The mirror is applied after the tag's transform, so it flips the image that has already
        // been turned.
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        // The matrix decides the output size, so tags 5 to 8 swap width and height.
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
