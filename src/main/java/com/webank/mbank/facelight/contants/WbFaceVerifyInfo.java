/*
 * A plain mutable holder for one face result: yaw, pitch and roll angles, a percent value, face
 * and background rectangles, and three flags.
 */
package com.webank.mbank.facelight.contants;

import android.graphics.RectF;

public class WbFaceVerifyInfo {
    public float yaw;
    public float pitch;
    public float roll;
    public float percent;
    public RectF faceRect; //人脸坐标
    public RectF faceBGRect; //背景的坐标
    public boolean inFrame;
    public boolean isEyeClosed;
    public boolean isDetected;

}
