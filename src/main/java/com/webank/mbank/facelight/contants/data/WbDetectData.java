/*
 * Holds one YUV frame's bytes and size with its YTFaceTracker tracked faces.
 */
package com.webank.mbank.facelight.contants.data;

import com.tencent.youtu.liveness.YTFaceTracker;

public class WbDetectData {
    public byte[] yuvData;
    public int yuvWidth;
    public int yuvHeight;
    public YTFaceTracker.TrackedFace[] faces;
}
