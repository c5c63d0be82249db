/*
 * Adapts a TuringRiskDetector to the PreviewProvider interface. The preview view, the preview
 * callback and each camera frame are all delegated to the helper, which must be set through
 * setHelper before any other call.
 */
package com.webank.mbank.turingfacedefend.preview;

import android.content.Context;
import android.view.View;

import com.webank.normal.tools.WLogger;

import face.verify.sdk.camera.frame.model.CameraFrame;
import face.verify.sdk.camera.preview.PreviewProvider;

import com.webank.mbank.turingfacedefend.deviceRisk.TuringRiskDetector;

public class TuringPreviewView implements PreviewProvider {

    private TuringRiskDetector helper;

    public void setHelper(TuringRiskDetector helper) {
        this.helper = helper;
    }

    @Override
    public void onFrame(CameraFrame frame) {
        helper.processFrame(frame.getData());
    }

    @Override
    public boolean isEnabled() {
        // Always reports false, whatever the helper's state.
        return false;
    }

    @Override
    public View createPreviewView(Context context) {
        return helper.initPreview(context);
    }

    @Override
    public void setPreviewCallback(PreviewProvider.PreviewCallback callback) {
        WLogger.i("TuringPreviewView", "set TuringCallback");
        helper.setCallback(callback);
    }
}
