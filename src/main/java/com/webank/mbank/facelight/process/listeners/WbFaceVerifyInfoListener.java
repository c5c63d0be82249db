package com.webank.mbank.facelight.process.listeners;

import com.webank.mbank.facelight.contants.WbFaceVerifyInfo;

/** Told of the face information found during the check. */
public interface WbFaceVerifyInfoListener {
    void onFaceVerifyInfo(WbFaceVerifyInfo info);
}
