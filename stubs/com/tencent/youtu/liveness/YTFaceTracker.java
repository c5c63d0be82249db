/*
 * Stand-in for Tencent YouTu's face tracker (com.tencent.youtu.liveness, a native library, not
 * served). It finds a face in the frame itself: the largest bright blob of face shape on a darker
 * background that holds two dark eyes (and a mouth), measured from the frame's luma.
 */
package com.tencent.youtu.liveness;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Landmarks: each tracked face has 130 points (x,y pairs in faceShape), in the upright frame
 * (after the rotate tag): 0-31 the face outline, 32-47 the left eye, 48-63 the right eye, 64-95
 * the mouth, 96-129 the nose line from between the eyes down to the mouth.
 */
public class YTFaceTracker {
    public static final int POINTS = 130;
    public static final int OUTLINE = 0, LEFT_EYE = 32, RIGHT_EYE = 48, MOUTH = 64, NOSE = 96;

    public interface IYtLoggerListener {
        void log(String level, String msg);
    }

    public static class TrackedFace {
        public float[] faceShape;
    }

    private static IYtLoggerListener loggerListener;
    private static int loggerLevel;

    /** Fails when the model configuration is not among the assets. */
    public YTFaceTracker(AssetManager assets, String modelDir, String configFile) throws Exception {
        InputStream in = assets.open(modelDir + "/" + configFile);
        in.close();
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static void setLoggerLevel(int level) {
        loggerLevel = level;
    }

    public static void setLoggerListener(IYtLoggerListener listener) {
        loggerListener = listener;
    }

    /**
     * Finds at most one face in an NV21 frame. Returns an empty array when there is none.
     * rotateTag is the EXIF-style tag (1..8) that makes the frame upright.
     */
    public TrackedFace[] track(int mode, byte[] nv21, int width, int height, int rotateTag, boolean reset,
                               Object extra) {
        TrackedFace face = detect(nv21, width, height, rotateTag);
        log("track " + width + "x" + height + " tag " + rotateTag + ": " + (face == null ? "no face" : "face"));
        return face == null ? new TrackedFace[0] : new TrackedFace[]{face};
    }

    private static void log(String msg) {
        if (loggerListener != null && loggerLevel >= 2) {
            loggerListener.log("d", msg);
        }
    }

    /** The frame's luma, made upright by the rotate tag and scaled down to at most 160 columns. */
    static int[] upright(byte[] nv21, int width, int height, int tag, int[] size) {
        int step = Math.max(1, Math.max(width, height) / 160);
        int sw = width / step, sh = height / step;
        boolean swap = tag >= 5;
        int ow = swap ? sh : sw, oh = swap ? sw : sh;
        int[] out = new int[ow * oh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                int v = nv21[(y * step) * width + x * step] & 0xff;
                int ox, oy;
                switch (tag) {
                    case 2: ox = sw - 1 - x; oy = y; break;
                    case 3: ox = sw - 1 - x; oy = sh - 1 - y; break;
                    case 4: ox = x; oy = sh - 1 - y; break;
                    case 5: ox = y; oy = x; break;
                    case 6: ox = sh - 1 - y; oy = x; break;
                    case 7: ox = sh - 1 - y; oy = sw - 1 - x; break;
                    case 8: ox = y; oy = sw - 1 - x; break;
                    default: ox = x; oy = y; break;
                }
                out[oy * ow + ox] = v;
            }
        }
        size[0] = ow;
        size[1] = oh;
        size[2] = step;
        return out;
    }

    public static TrackedFace detect(byte[] nv21, int width, int height, int tag) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        int[] size = new int[3];
        int[] luma = upright(nv21, width, height, tag, size);
        int w = size[0], h = size[1];
        int threshold = otsu(luma);
        if (threshold < 0) {
            return null;
        }
        // the largest bright blob
        int[] label = new int[luma.length];
        int best = -1, bestCount = 0, next = 1;
        int[] box = new int[4], bestBox = new int[4];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < luma.length; start++) {
            if (label[start] != 0 || luma[start] <= threshold) {
                continue;
            }
            int count = 0;
            box[0] = w; box[1] = h; box[2] = -1; box[3] = -1;
            label[start] = next;
            queue.add(start);
            while (!queue.isEmpty()) {
                int p = queue.poll();
                int x = p % w, y = p / w;
                count++;
                box[0] = Math.min(box[0], x); box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x); box[3] = Math.max(box[3], y);
                int[] around = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : around) {
                    if (q >= 0 && label[q] == 0 && luma[q] > threshold) {
                        label[q] = next;
                        queue.add(q);
                    }
                }
            }
            if (count > bestCount) {
                bestCount = count;
                best = next;
                System.arraycopy(box, 0, bestBox, 0, 4);
            }
            next++;
        }
        if (best < 0) {
            return null;
        }
        int bw = bestBox[2] - bestBox[0] + 1, bh = bestBox[3] - bestBox[1] + 1;
        double aspect = bw / (double) bh;
        if (Math.min(bw, bh) < Math.min(w, h) * 0.15 || aspect < 0.5 || aspect > 1.2) {
            return null;
        }
        // dark features inside the blob's outline: eyes in the upper half, the mouth below
        int ex0 = bestBox[0], ex1 = bestBox[2], cx = bestBox[0] + bw / 2;
        int ey0 = bestBox[1] + bh / 5, ey1 = bestBox[1] + bh / 2;
        // the eyes lie either side of the middle of all dark pixels of the eye band
        float[] band = feature(luma, label, best, w, threshold, ex0, ey0, ex1, ey1);
        if (band == null) {
            return null;
        }
        int split = Math.round(band[0]);
        float[] left = feature(luma, label, best, w, threshold, ex0, ey0, split - 1, ey1);
        float[] right = feature(luma, label, best, w, threshold, split + 1, ey0, ex1, ey1);
        float[] mouth = feature(luma, label, best, w, threshold, bestBox[0] + bw / 5, bestBox[1] + bh * 3 / 5,
                bestBox[2] - bw / 5, bestBox[1] + bh * 19 / 20);
        if (left == null || right == null) {
            return null;
        }
        double fill = (bestCount + left[4] + right[4] + (mouth == null ? 0 : mouth[4])) / (double) (bw * bh);
        if (fill < 0.55 || fill > 0.95) {
            return null;
        }
        // back to frame pixels of the upright frame
        float s = size[2];
        float[] shape = new float[POINTS * 2];
        ellipse(shape, OUTLINE, 32, s * (bestBox[0] + bw / 2f), s * (bestBox[1] + bh / 2f), s * bw / 2f, s * bh / 2f);
        ellipse(shape, LEFT_EYE, 16, s * left[0], s * left[1], s * left[2] / 2f, s * left[3] / 2f);
        ellipse(shape, RIGHT_EYE, 16, s * right[0], s * right[1], s * right[2] / 2f, s * right[3] / 2f);
        if (mouth == null) {
            float my = bestBox[1] + bh * 0.78f;
            ellipse(shape, MOUTH, 32, s * cx, s * my, s * bw / 6f, 0);
        } else {
            ellipse(shape, MOUTH, 32, s * mouth[0], s * mouth[1], s * mouth[2] / 2f, s * mouth[3] / 2f);
        }
        float topX = (shape[LEFT_EYE * 2] + shape[RIGHT_EYE * 2]) / 2 - s * (left[2] + right[2]) / 4;
        float topY = s * (left[1] + right[1]) / 2;
        float bottomY = shape[MOUTH * 2 + 1] - s * (mouth == null ? 0 : mouth[3] / 2);
        float eyesX = s * (left[0] + right[0]) / 2;
        for (int i = 0; i < POINTS - NOSE; i++) {
            shape[(NOSE + i) * 2] = eyesX;
            shape[(NOSE + i) * 2 + 1] = topY + (bottomY - topY) * i / (POINTS - NOSE - 1);
        }
        TrackedFace face = new TrackedFace();
        face.faceShape = shape;
        return face;
    }

    /** Centre x, centre y, width, height and count of the dark pixels enclosed by the blob in a box. */
    private static float[] feature(int[] luma, int[] label, int blob, int w, int threshold,
                                   int x0, int y0, int x1, int y1) {
        int count = 0, minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        long sumX = 0, sumY = 0;
        for (int y = y0; y <= y1; y++) {
            int rowLeft = -1, rowRight = -1;
            for (int x = x0; x <= x1; x++) {
                if (label[y * w + x] == blob) {
                    if (rowLeft < 0) {
                        rowLeft = x;
                    }
                    rowRight = x;
                }
            }
            for (int x = rowLeft + 1; rowLeft >= 0 && x < rowRight; x++) {
                int p = y * w + x;
                if (label[p] != blob && luma[p] <= threshold) {
                    count++;
                    sumX += x;
                    sumY += y;
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        if (count == 0) {
            return null;
        }
        return new float[]{sumX / (float) count, sumY / (float) count, maxX - minX + 1, maxY - minY + 1, count};
    }

    private static void ellipse(float[] shape, int first, int n, float cx, float cy, float rx, float ry) {
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            shape[(first + i) * 2] = (float) (cx + rx * Math.cos(a));
            shape[(first + i) * 2 + 1] = (float) (cy + ry * Math.sin(a));
        }
    }

    /** Otsu's threshold of the luma, or -1 when the frame is (nearly) flat. */
    private static int otsu(int[] luma) {
        int[] hist = new int[256];
        int min = 255, max = 0;
        for (int v : luma) {
            hist[v]++;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 40) {
            return -1;
        }
        long total = luma.length, sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * hist[i];
        }
        long sumB = 0, wB = 0;
        double bestVar = -1;
        int best = 0;
        for (int t = 0; t < 256; t++) {
            wB += hist[t];
            if (wB == 0) {
                continue;
            }
            long wF = total - wB;
            if (wF == 0) {
                break;
            }
            sumB += (long) t * hist[t];
            double mB = sumB / (double) wB, mF = (sum - sumB) / (double) wF;
            double var = wB * (double) wF * (mB - mF) * (mB - mF);
            if (var > bestVar) {
                bestVar = var;
                best = t;
            }
        }
        return best;
    }
}
