/* Stand-in for YouTu's pose-detect / act-reflect engine (facekit.core.light.base.detect, native, not served). */
package facekit.core.light.base.detect;

import android.graphics.Bitmap;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.tencent.youtu.ytposedetect.data.YTActRefImage;
import com.tencent.youtu.ytposedetect.jni.YTPoseDetectJNIInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decides the actions from how the tracked landmarks (YTFaceTracker's layout) change across frames:
 * a blink is eyes open, then closed, then open; an open mouth is closed, then open; a head shake
 * is the eyes swinging to both sides of the face's middle. It keeps the frames it saw (the video
 * frames) and the most frontal open-eyed frame (the best image).
 */
public class PoseDetector {
    public static final String TAG = "YTPoseDetectInterface";
    /** Act results: passed, still waiting. */
    public static final int PASSED = 1, WAITING = 0;
    private static final int MAX_FRAMES = 60;

    public interface StartCallback {
        void onSuccess();

        void onError(int code, String msg, String tips);
    }

    public static StartCallback startListener;
    public static int initModelCount;
    public static PoseDetectProcess process = new PoseDetectProcess();
    public static boolean isStarted;

    private static final List<byte[]> frames = new ArrayList<>();
    private static int frameWidth, frameHeight;
    private static byte[] bestFrame;
    private static float[] bestShape;
    private static double bestYaw = Double.MAX_VALUE;
    private static int stage;
    private static int seenSides;

    public static synchronized int initModel() {
        initModelCount++;
        YTPoseDetectJNIInterface.nativeLog(TAG, "[YTPoseDetectInterface.initModel] count " + initModelCount);
        return 0;
    }

    public static void noticeFailed(int code, String msg, String tips) {
        YTPoseDetectJNIInterface.nativeLog(TAG, "[YTPoseDetectInterface.noticeFailed] " + code + " " + msg);
        if (startListener != null) {
            startListener.onError(code, msg, tips);
            startListener = null;
        }
    }

    public static synchronized void stop() {
        process.isRunning = false;
        isStarted = false;
    }

    /** Forgets the frames and the action in progress (a new check). */
    public static synchronized void reset() {
        frames.clear();
        bestFrame = null;
        bestShape = null;
        bestYaw = Double.MAX_VALUE;
        resetAction();
    }

    /** Starts watching for the next action. */
    public static synchronized void resetAction() {
        stage = 0;
        seenSides = 0;
    }

    /** Eye opening: height over width of both eyes' outlines. */
    public static double eyeOpening(float[] shape) {
        return (ratio(shape, YTFaceTracker.LEFT_EYE, 16) + ratio(shape, YTFaceTracker.RIGHT_EYE, 16)) / 2;
    }

    public static double mouthOpening(float[] shape) {
        return ratio(shape, YTFaceTracker.MOUTH, 32);
    }

    /** The eyes' offset from the face's middle, in face widths (0 = frontal). */
    public static double yaw(float[] shape) {
        float[] outline = bounds(shape, YTFaceTracker.OUTLINE, 32);
        double eyes = (bounds(shape, YTFaceTracker.LEFT_EYE, 32)[0] + bounds(shape, YTFaceTracker.LEFT_EYE, 32)[2]) / 2;
        return (eyes - (outline[0] + outline[2]) / 2) / Math.max(1, outline[2] - outline[0]);
    }

    /**
     * One tracked frame for action act (ActType: 1 shake head, 2 blink, 3 open mouth; other
     * values only keep the frame). Returns PASSED once the action has been seen.
     */
    public static synchronized int poseDetect(float[] shape, int act, byte[] nv21, int width, int height,
                                              float eyeOpenRate) {
        keep(shape, nv21, width, height, eyeOpenRate);
        switch (act) {
            case 1: {
                double yaw = yaw(shape);
                if (yaw > 0.08) {
                    seenSides |= 1;
                } else if (yaw < -0.08) {
                    seenSides |= 2;
                }
                return seenSides == 3 ? PASSED : WAITING;
            }
            case 2: {
                boolean open = eyeOpening(shape) >= eyeOpenRate;
                if (stage == 0 && open || stage == 1 && !open) {
                    stage++;
                } else if (stage == 2 && open) {
                    return PASSED;
                }
                return WAITING;
            }
            case 3: {
                double mouth = mouthOpening(shape);
                if (stage == 0 && mouth < 0.2) {
                    stage = 1;
                } else if (stage == 1 && mouth > 0.4) {
                    return PASSED;
                }
                return WAITING;
            }
            default:
                return WAITING;
        }
    }

    /** The frames seen so far (oldest first), at the size of getFrameWidth/Height. */
    public static synchronized byte[][] getFrames() {
        return frames.toArray(new byte[0][]);
    }

    public static int getFrameWidth() {
        return frameWidth;
    }

    public static int getFrameHeight() {
        return frameHeight;
    }

    /** The best image as JPEG with its landmarks, or null when no open-eyed face was seen. */
    public static synchronized YTActRefData getActReflectData() {
        if (bestFrame == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb(bestFrame, frameWidth, frameHeight), frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        YTActRefImage image = new YTActRefImage();
        image.image = jpeg.toByteArray();
        image.xys = bestShape;
        image.checksum = Integer.toHexString(java.util.Arrays.hashCode(image.image));
        YTActRefData data = new YTActRefData();
        data.best = image;
        data.eye = image;
        data.mouth = image;
        return data;
    }

    private static void keep(float[] shape, byte[] nv21, int width, int height, float eyeOpenRate) {
        if (width != frameWidth || height != frameHeight) {
            reset();
            frameWidth = width;
            frameHeight = height;
        }
        if (frames.size() == MAX_FRAMES) {
            frames.remove(0);
        }
        frames.add(nv21);
        double yaw = Math.abs(yaw(shape));
        if (eyeOpening(shape) >= eyeOpenRate && yaw <= bestYaw) {
            bestYaw = yaw;
            bestFrame = nv21;
            bestShape = shape;
        }
    }

    /** NV21 to ARGB pixels (BT.601). */
    static int[] argb(byte[] nv21, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                int p = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[p] & 0xff) - 128, u = (nv21[p + 1] & 0xff) - 128;
                int r = clamp(lum + 1.402f * v), g = clamp(lum - 0.344f * u - 0.714f * v), b = clamp(lum + 1.772f * u);
                out[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return out;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static double ratio(float[] shape, int first, int n) {
        float[] b = bounds(shape, first, n);
        return (b[3] - b[1]) / Math.max(1f, b[2] - b[0]);
    }

    /** min x, min y, max x, max y of n points from first. */
    private static float[] bounds(float[] shape, int first, int n) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = first; i < first + n; i++) {
            b[0] = Math.min(b[0], shape[i * 2]);
            b[1] = Math.min(b[1], shape[i * 2 + 1]);
            b[2] = Math.max(b[2], shape[i * 2]);
            b[3] = Math.max(b[3], shape[i * 2 + 1]);
        }
        return b;
    }
}
