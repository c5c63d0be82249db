package com.webank.mbank.facelight.tools;

import com.tencent.youtu.liveness.YTFaceTracker;

/**
 * Landmark conversions for the tracker's faces.
 */
public class FaceCalHelper {
    /**
     * From the tracker's 130 points to 90 (x,y pairs): the 32 outline points as they are (so the
     * face's box stays), then 58 points taken evenly from the eyes, mouth and nose line.
     */
    public static YTFaceTracker.TrackedFace[] convert130To90(YTFaceTracker.TrackedFace[] faces) {
        YTFaceTracker.TrackedFace[] out = new YTFaceTracker.TrackedFace[faces.length];
        for (int f = 0; f < faces.length; f++) {
            float[] in = faces[f].faceShape;
            int points = in.length / 2;
            float[] shape = new float[180];
            for (int i = 0; i < 90; i++) {
                int from = i < 32 ? i : 32 + (i - 32) * (points - 33) / 57;
                from = Math.min(from, points - 1);
                shape[2 * i] = in[2 * from];
                shape[2 * i + 1] = in[2 * from + 1];
            }
            out[f] = new YTFaceTracker.TrackedFace();
            out[f].faceShape = shape;
        }
        return out;
    }
}
