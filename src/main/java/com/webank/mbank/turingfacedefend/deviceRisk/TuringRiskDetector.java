/*
 * Contract the preview adapter uses to reach the risk check: create and bind the preview view,
 * register preview callbacks, feed frames, start detection and ask whether a frame check was
 * requested.
 */
package com.webank.mbank.turingfacedefend.deviceRisk;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import com.webank.mbank.turingfacedefend.preview.TuringPreviewView;

import face.verify.sdk.camera.preview.PreviewProvider;

public interface TuringRiskDetector {

    TuringPreviewView getPreviewView();

    void setCallback(PreviewProvider.PreviewCallback callback);

    View initPreview(Context context);

    void bindPreview(Camera camera);

    void startDetection(Camera camera, String param);

    void processFrame(byte[] data);

    boolean isNeedFrameCheck();
}
