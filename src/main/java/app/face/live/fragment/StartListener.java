/*
 * Logs a debug line when the pose detector reports that it started successfully.
 */
package app.face.live.fragment;

import com.webank.normal.tools.WLogger;

import facekit.core.light.base.detect.PoseDetector;

public class StartListener implements PoseDetector.StartCallback {

    public StartListener(FaceLiveFragment fragment) {

    }

    @Override
    public void onSuccess() {
        WLogger.d("FaceLiveFragment", "start success!");
    }

    @Override
    public void onError(int code, String msg, String data) {

    }
}
