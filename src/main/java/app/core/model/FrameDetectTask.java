package app.core.model;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.tools.cam.RotateSetting;

import java.util.concurrent.Callable;

/**
 * Tracks the faces of one preview frame off the UI thread. The controller counts as busy from
 * the moment the task is built until FrameDetectCallback has the result.
 */
public class FrameDetectTask implements Callable {
    public final FaceDetectController controller;
    public final byte[] data;
    public final int width;
    public final int height;

    public FrameDetectTask(FaceDetectController controller, byte[] data, int width, int height) {
        this.controller = controller;
        this.data = data;
        this.width = width;
        this.height = height;
        controller.detecting = true;
    }

    @Override
    public Object call() {
        WbDetectData result = new WbDetectData();
        result.yuvData = data;
        result.yuvWidth = width;
        result.yuvHeight = height;
        YTFaceTracker.TrackedFace[] faces = controller.tracker.track(0, data, width, height,
                RotateSetting.getRotate(), false, null);
        result.faces = faces.length == 0 ? null : faces;
        return result;
    }
}
