package app.core.model;

import android.content.Context;

import app.face.util.CountdownTimer;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.contants.types.StatusType;
import com.webank.mbank.facelight.process.FaceVerifyStatus;
import com.webank.mbank.facelight.process.listeners.WbFaceVerifyNoFaceListener;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.normal.tools.WLogger;

import facekit.core.light.base.detect.PoseDetector;

/**
 * The live page's face engine: takes each tracked frame (FrameDetectCallback), checks the face's
 * place and eyes while the page looks for a face (FINDFACE, PREPARE), then runs the live checks
 * (LIVECHECK) through its detector.
 */
public class FaceDetectController {
    /** What the engine tells the page. */
    public interface Page {
        /** Shows a tip (a string resource). */
        void onTip(int tipRes);

        /** A live check step starts: LiveType, and for ACT the ActType. */
        void onLiveStep(int liveType, int actType);

        /** A tracked face during the light (reflect) step. */
        void onReflectFrame(WbDetectData data);
    }

    public static final String TAG = "FaceDetect";
    /** Frames with a well placed face before PREPARE, and before the live check. */
    static final int FIND_FRAMES = 2, PREPARE_FRAMES = 4;
    /** Frames in a row without a face that end a live check in progress. */
    static final int NO_FACE_FRAMES = 3;

    public final Context context;
    public final WbFaceVerifySdk config;
    public final FaceVerifyStatus faceVerifyStatus;
    public final Page page;
    public final LiveChecker detector;
    public YTFaceTracker tracker;
    public WbFaceVerifyNoFaceListener noFaceListener;
    public int previewWidth, previewHeight, orientationMode;
    public volatile boolean detecting;
    public boolean stopped;
    public WbDetectData backupData;
    public String liveType;
    public boolean firstActPassed, firstActRecordDone, recordingDone;
    public CountdownTimer recordTimer;
    public long recordTimeout = 2000;
    final DetectStateHolder holder = new DetectStateHolder(this);
    private int faceFrames, noFaceFrames;

    public FaceDetectController(Context context, WbFaceVerifySdk config, FaceVerifyStatus status, Page page) {
        this.context = context;
        this.config = config;
        this.faceVerifyStatus = status;
        this.page = page;
        this.liveType = config.getLiveSequences();
        this.detector = new LiveChecker(this);
    }

    /** Loads the tracker and pose models; false when they are missing. */
    public boolean initModel() {
        try {
            tracker = new YTFaceTracker(context.getAssets(), "models/face-tracker-v001", "yt_model_config.ini");
        } catch (Exception e) {
            WLogger.e(TAG, "tracker init failed: " + e);
            return false;
        }
        return PoseDetector.initModel() == 0;
    }

    /** Back to looking for a face: the checks start over. */
    public void clearState() {
        faceFrames = 0;
        noFaceFrames = 0;
        firstActPassed = false;
        firstActRecordDone = false;
        recordingDone = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        detector.state = 0;
        PoseDetector.reset();
    }

    void onNoFace() {
        faceFrames = 0;
        page.onTip(R.string.wb_face_light_tip_no_face);
        int status = faceVerifyStatus.curStatus;
        if (status == StatusType.PREPARE) {
            faceVerifyStatus.setCurStatus(StatusType.FINDFACE);
        } else if (status == StatusType.LIVECHECK && ++noFaceFrames >= NO_FACE_FRAMES) {
            noFaceFrames = 0;
            if (noFaceListener != null) {
                noFaceListener.onDetectNoFaceInFaceLive();
            }
        }
    }

    void onFace(WbDetectData data) {
        noFaceFrames = 0;
        config.setIsEverFace(true);
        float[] shape = data.faces[0].faceShape;
        boolean eyesOpen = PoseDetector.eyeOpening(shape) >= config.getEyeOpenRate();
        if (faceVerifyStatus.curStatus == StatusType.LIVECHECK) {
            if (eyesOpen) {
                backupData = data;
            }
            detector.onFace(data);
            return;
        }
        int tip = placeTip(shape);
        if (tip == 0 && config.isDetectCloseEyes() && !eyesOpen) {
            tip = R.string.wb_face_light_tip_open_eyes;
        }
        if (tip != 0) {
            faceFrames = 0;
            page.onTip(tip);
            return;
        }
        backupData = data;
        faceFrames++;
        if (faceVerifyStatus.curStatus == StatusType.FINDFACE && faceFrames >= FIND_FRAMES) {
            page.onTip(R.string.wb_face_light_tip_keep_still);
            faceVerifyStatus.setCurStatus(StatusType.PREPARE);
        } else if (faceVerifyStatus.curStatus == StatusType.PREPARE && faceFrames >= PREPARE_FRAMES) {
            faceVerifyStatus.setCurStatus(StatusType.LIVECHECK);
            detector.start();
        }
    }

    /** The tip for a face too far, too near or off the middle; 0 when it is well placed. */
    int placeTip(float[] shape) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 32; i++) {
            minX = Math.min(minX, shape[i * 2]);
            maxX = Math.max(maxX, shape[i * 2]);
            minY = Math.min(minY, shape[i * 2 + 1]);
            maxY = Math.max(maxY, shape[i * 2 + 1]);
        }
        float size = (maxX - minX) / Math.min(previewWidth, previewHeight);
        if (size < 0.3f) {
            return R.string.wb_face_light_tip_closer;
        }
        if (size > 0.9f) {
            return R.string.wb_face_light_tip_farther;
        }
        float dx = Math.abs((minX + maxX) / 2 - previewWidth / 2f) / previewWidth;
        float dy = Math.abs((minY + maxY) / 2 - previewHeight / 2f) / previewHeight;
        if (dx > 0.15f || dy > 0.15f) {
            return R.string.wb_face_light_tip_center;
        }
        return 0;
    }
}
