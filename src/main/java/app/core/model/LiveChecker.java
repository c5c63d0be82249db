package app.core.model;

import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.contants.types.LiveType;

import facekit.core.light.base.detect.PoseDetector;

/**
 * The live checks in the order the server chose (liveSequences: 1 silent, 2 action, 3 light);
 * the actions are activityTypes (ActType). state is the LiveType being checked, 0 before and
 * after. When the last step ends, the upload starts.
 */
public class LiveChecker {
    /** Tracked frames with open eyes a silent check takes. */
    static final int SILENT_FRAMES = 5;
    /** Frames recorded after an action passed before its recording counts as done. */
    static final int RECORD_FRAMES = 3;

    public int state;
    public boolean actPassed;
    /** Actions seen so far in the action step. */
    public int actionsPassed;
    private final FaceDetectController controller;
    private int[] steps = new int[0];
    private int[] acts = new int[0];
    private int stepIndex, actIndex, stepFrames;
    private int recordCountdown = -1;
    private boolean actCounted;

    LiveChecker(FaceDetectController controller) {
        this.controller = controller;
    }

    void start() {
        steps = digits(controller.liveType, LiveType.SILENT);
        acts = digits(controller.config.getActivityTypes(), 2);
        stepIndex = -1;
        state = 0;
        actionsPassed = 0;
        goNext();
    }

    /** The next action of the action step, else the next step, else the upload. */
    public void goNext() {
        if (state == LiveType.ACT && actIndex + 1 < acts.length) {
            actPassed = true;
            actCounted = false;
            actIndex++;
            PoseDetector.resetAction();
            controller.page.onLiveStep(state, acts[actIndex]);
            return;
        }
        recordCountdown = -1;
        stepIndex++;
        if (stepIndex >= steps.length) {
            state = 0;
            controller.faceVerifyStatus.startUpload();
            return;
        }
        state = steps[stepIndex];
        stepFrames = 0;
        actIndex = 0;
        actPassed = false;
        actCounted = false;
        controller.firstActPassed = false;
        controller.firstActRecordDone = false;
        controller.recordingDone = false;
        PoseDetector.resetAction();
        controller.page.onLiveStep(state, state == LiveType.ACT ? acts[0] : 0);
    }

    public void endSilentCheck() {
        if (state == LiveType.SILENT) {
            goNext();
        }
    }

    void onFace(WbDetectData data) {
        int act = state == LiveType.ACT ? acts[actIndex] : 0;
        int result = PoseDetector.poseDetect(data.faces[0].faceShape, act, data.yuvData, data.yuvWidth,
                data.yuvHeight, controller.config.getEyeOpenRate());
        if (state == LiveType.SILENT) {
            if (PoseDetector.eyeOpening(data.faces[0].faceShape) >= controller.config.getEyeOpenRate()
                    && ++stepFrames >= SILENT_FRAMES) {
                endSilentCheck();
            }
        } else if (state == LiveType.ACT) {
            if (recordCountdown > 0 && --recordCountdown == 0) {
                recordCountdown = -1;
                new RecordingDoneTask(controller.holder).run();
            }
            if (result == PoseDetector.PASSED) {
                if (!actCounted) {
                    actCounted = true;
                    actionsPassed++;
                }
                if (recordCountdown < 0) {
                    recordCountdown = RECORD_FRAMES;
                }
                new ActResultTask(controller.holder, result).run();
            }
        } else if (state == LiveType.LIGHT) {
            controller.page.onReflectFrame(data);
        }
    }

    /** The digits 1..3 of a sequence such as "2,3"; the fallback when there are none. */
    private static int[] digits(String sequence, int fallback) {
        StringBuilder found = new StringBuilder();
        for (char ch : (sequence == null ? "" : sequence).toCharArray()) {
            if (ch >= '1' && ch <= '3') {
                found.append(ch);
            }
        }
        if (found.length() == 0) {
            return new int[]{fallback};
        }
        int[] out = new int[found.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.charAt(i) - '0';
        }
        return out;
    }
}
