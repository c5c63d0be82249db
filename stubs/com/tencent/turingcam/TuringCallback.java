/*
 * Stand-in for Tencent's Turing camera risk SDK (not served): its results.
 */
package com.tencent.turingcam;

public interface TuringCallback {
    void onFinish(long code, byte[] token);

    void onException(Throwable throwable);

    void onFinishFrameCheck(long code, byte[] token);

    void onPreviewAvailable();

    void onPreviewDestroyed();
}
