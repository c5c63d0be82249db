/*
 * Receives the result of a TaskExecutor job, casts it to YTActRefData and hands it to the stored
 * best-image listener.
 */
package app.core.model;

import app.face.util.TaskExecutor;
import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.webank.mbank.facelight.process.listeners.WbFaceBestImgListener;
import com.webank.normal.tools.WLogger;

public class BestImageCallback implements TaskExecutor.Callback {
    public final WbFaceBestImgListener listener;

    public BestImageCallback(FaceDetectController controller, WbFaceBestImgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object o) {
        // The cast assumes the job returned YTActRefData, as BackupDataCallable does; any other
        // type throws ClassCastException.
        YTActRefData bestImages = (YTActRefData) o;
        WLogger.i("FaceDetect", "pushBackupData success,get bestImages!");
        listener.onReceiveBestImg(bestImages);
    }
}
