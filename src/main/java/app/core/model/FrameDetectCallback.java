package app.core.model;

import app.face.util.TaskExecutor;

import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.contants.types.StatusType;

/**
 * Takes FrameDetectTask's result on the UI thread: the controller is free for the next frame, and
 * the frame goes to the face or no-face handling while the page is detecting.
 */
public class FrameDetectCallback implements TaskExecutor.Callback {
    public final FaceDetectController controller;

    public FrameDetectCallback(FaceDetectController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(Object o) {
        controller.detecting = false;
        int status = controller.faceVerifyStatus.curStatus;
        if (controller.stopped || o == null || status < StatusType.FINDFACE || status > StatusType.LIVECHECK) {
            return;
        }
        WbDetectData data = (WbDetectData) o;
        if (data.faces == null) {
            controller.onNoFace();
        } else {
            controller.onFace(data);
        }
    }
}
