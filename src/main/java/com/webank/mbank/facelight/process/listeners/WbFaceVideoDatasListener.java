package com.webank.mbank.facelight.process.listeners;

/** Gets the frames the action check kept. */
public interface WbFaceVideoDatasListener {
    void onReceiveVideoDatas(byte[][] frames);
}
