/*
 * Holds YUV frame bytes with the frame's width and height.
 */
package com.webank.mbank.facelight.contants.data;

public class PoseImage {
    public byte[] yuvRotateData;
    public int width;
    public int height;
}
