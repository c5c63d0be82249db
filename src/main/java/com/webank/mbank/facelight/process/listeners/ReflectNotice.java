package com.webank.mbank.facelight.process.listeners;

/** Told when the light check's delay has been worked out. */
public interface ReflectNotice {
    void onDelayCalc();
}
