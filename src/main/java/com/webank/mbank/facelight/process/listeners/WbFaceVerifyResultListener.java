package com.webank.mbank.facelight.process.listeners;

/** Gets the one result of a face check. */
public interface WbFaceVerifyResultListener {
    void onFinish(com.webank.mbank.facelight.contants.WbFaceVerifyResult result);
}
