package com.webank.mbank.facelight.process.listeners;

/** Told when the live check sees no face. */
public interface WbFaceVerifyNoFaceListener {
    void onDetectNoFaceInFaceLive();
}
