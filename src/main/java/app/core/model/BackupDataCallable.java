/*
 * Builds, when called, a YTActRefData from one captured frame: the first tracked face's shape
 * points plus the frame's YUV data, rotated and encoded as JPEG.
 */
package app.core.model;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.tencent.youtu.ytposedetect.data.YTActRefImage;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.normal.tools.WLogger;

import java.util.concurrent.Callable;

public class BackupDataCallable implements Callable {
    public final WbDetectData detectData;

    public BackupDataCallable(FaceDetectController controller, WbDetectData data) {
        this.detectData = data;
    }

    @Override
    public Object call() throws Exception {
        WLogger.i("FaceDetect", "pushBackupData enter");
        // Only faces[0] is used; an empty array throws at this point and the call fails.
        YTFaceTracker.TrackedFace[] faces = detectData.faces;
        WLogger.d("FaceDetect", "data.faces=" + faces[0].faceShape.length);
        YTActRefImage image = new YTActRefImage();
        image.checksum = "";
        image.xys = faces[0].faceShape;
        // The rotation setting is read when the call runs, not when the callable was created.
        int rotate = RotateSetting.getRotate();
        WbDetectData frame = detectData;
        image.image = RotateSetting.rawCamDataToJpg(rotate, frame.yuvData, frame.yuvWidth, frame.yuvHeight, false);
        YTActRefData refData = new YTActRefData();
        // The same image object fills best, eye and mouth, so all three share one JPEG and one
        // point set.
        refData.best = image;
        refData.eye = image;
        refData.mouth = image;

        return refData;
    }
}
