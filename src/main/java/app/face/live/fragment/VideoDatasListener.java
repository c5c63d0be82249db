/*
 * Receives the recorded video frames at the end of live detection and starts best-image selection.
 * With frames present, it runs the action-reflection task on a worker through TaskExecutor and
 * passes its result to a BestImageReceiver bound to the fragment. With null or zero frames, it
 * falls back to the detect controller's saved backup frame. If that data is usable, the backup is
 * processed on a worker; otherwise it records an analytics event and calls the best-image handler
 * with null. The fragment's videoDatas field is overwritten on every call, even with null.
 */
package app.face.live.fragment;

import app.core.model.ActReflectCallback;
import app.core.model.ActReflectTask;
import app.core.model.BackupDataCallable;
import app.core.model.BestImageCallback;
import app.core.model.FaceDetectController;
import app.face.AnalyticsHolder;
import app.face.util.TaskExecutor;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.process.listeners.WbFaceBestImgListener;
import com.webank.mbank.facelight.process.listeners.WbFaceVideoDatasListener;
import com.webank.normal.tools.WLogger;

import facekit.core.light.base.detect.PoseDetector;

public class VideoDatasListener implements WbFaceVideoDatasListener {
    public final FaceLiveFragment faceFragment;

    public VideoDatasListener(FaceLiveFragment faceFragment) {
        this.faceFragment = faceFragment;
    }

    @Override
    public void onReceiveVideoDatas(final byte[][] videoDatas) {
        WLogger.d("FaceLiveFragment", "onReceiveVideoDatas");
        // Stored before the emptiness check, so a null or zero-length array also replaces any
        // earlier frames.
        faceFragment.videoDatas = videoDatas;
        if (videoDatas == null || videoDatas.length == 0) {
            WLogger.e("FaceLiveFragment", "videoDatas is null!need Push backup data!");
            FaceDetectController detectController = faceFragment.faceDetectController;
            // Every backup path ends in this listener, either directly with null or through
            // BestImageCallback, so FaceLiveFragment.handleBestImg is reached on each path.
            WbFaceBestImgListener bestImgListener = new WbFaceBestImgListener() {
                @Override
                public void onReceiveBestImg(YTActRefData faceRefData) {
                    FaceLiveFragment.handleBestImg(faceFragment, faceRefData);
                }
            };
            // no video frames: fall back to the backup detection data
            WLogger.i("FaceDetect", "pushBackupData");
            // Backup data is usable only when the backup object exists, its faces array is
            // non-empty, faces[0] is non-null and its faceShape is non-empty. For example, faces
            // of length 2 with faces[0].faceShape of length 0 takes the shape-empty branch. Each
            // failed check logs, tracks an event naming which check failed and delivers null.
            WbDetectData backupData = detectController.backupData;
            if (backupData == null) {
                WLogger.w("FaceDetect", "backupData is null,return!");
                AnalyticsHolder.getInstance().service.trackCustomKVEvent(detectController.context,
                        "faceservice_push_backup_data", "backupData is null!", null);
                bestImgListener.onReceiveBestImg(null);
            } else {
                YTFaceTracker.TrackedFace[] faces = backupData.faces;
                if (faces != null && faces.length > 0) {
                    YTFaceTracker.TrackedFace face = faces[0];
                    if (face != null) {
                        float[] faceShape = face.faceShape;
                        if (faceShape != null && faceShape.length > 0) {
                            WLogger.d("FaceDetect",
                                    "backupData shape:" + faceShape.length + "," + faceShape[0] + ","
                                    + backupData.yuvWidth + "x" + backupData.yuvHeight);
                            String shapeInfo = "backupData faces[0].faceShape.length=" + faceShape.length;
                            AnalyticsHolder.getInstance().service.trackCustomKVEvent(detectController.context,
                                    "faceservice_push_backup_data", shapeInfo, null);
                            // BackupDataCallable does the work on a worker; BestImageCallback gets
                            // its result and forwards it to bestImgListener.
                            TaskExecutor.execute(new BackupDataCallable(detectController, backupData),
                                    new BestImageCallback(detectController, bestImgListener));
                        } else {
                            WLogger.w("FaceDetect", "backupData face[0] shape is null or empty,return!");
                            AnalyticsHolder.getInstance().service.trackCustomKVEvent(detectController.context,
                                    "faceservice_push_backup_data", "backupData face[0] shape is null or empty!", null);
                            bestImgListener.onReceiveBestImg(null);
                        }
                    } else {
                        WLogger.w("FaceDetect", "backupData face[0] is null,return!");
                        AnalyticsHolder.getInstance().service.trackCustomKVEvent(detectController.context,
                                "faceservice_push_backup_data", "backupData face[0] is null!", null);
                        bestImgListener.onReceiveBestImg(null);
                    }
                } else {
                    WLogger.w("FaceDetect", "backupData faces is null,return!");
                    AnalyticsHolder.getInstance().service.trackCustomKVEvent(detectController.context,
                            "faceservice_push_backup_data", "backupData faces is null!", null);
                    bestImgListener.onReceiveBestImg(null);
                }
            }
        } else {
            // Reads the field rather than the parameter, which is the same array at this point.
            WLogger.d("FaceLiveFragment","list num: " + faceFragment.videoDatas.length);
            WLogger.i("FaceLiveFragment", "getActReflectData");
            BestImageReceiver receiver = new BestImageReceiver(faceFragment);
            WLogger.i(PoseDetector.TAG, "getActReflectDataOnSubThread");
            // The reflection data is fetched off the calling thread; ActReflectCallback hands the
            // result to the receiver, which passes it to the fragment.
            TaskExecutor.execute(new ActReflectTask(), new ActReflectCallback(receiver));
        }
    }
}
