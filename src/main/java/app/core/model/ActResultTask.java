/*
 * Handles one liveness-action result code, acting only when the live type contains "2" and the
 * detector is in state 2. A passing code either advances the detector at once, does nothing, or
 * starts a countdown that advances it if no recording-done signal comes first. Failing codes are
 * only logged. It shares recordingDone, recordTimer and firstActPassed with RecordingDoneTask,
 * which cancels the same timer.
 */
package app.core.model;

import app.face.util.CountdownTimer;
import com.webank.normal.tools.WLogger;

public class ActResultTask implements Runnable {
    public final DetectStateHolder owner;
    public final int resultCode;

    public ActResultTask(DetectStateHolder owner, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        int checkNextType;
        // Any other live type or detector state drops the result, failures included, so nothing is
        // logged.
        if (owner.controller.liveType.contains("2") && owner.controller.detector.state == 2) {
            if (resultCode == 1) {
                WLogger.i("FaceDetect", "liveness_act pass:" + owner.controller.detector.actPassed);
                // 1: go to the next step, 2: wait for the recording to finish, 3: nothing to do
                if (!owner.controller.detector.actPassed) {
                    WLogger.i("FaceDetect", "first liveness_act pass");
                    // Setting this makes RecordingDoneTask use up its next recording-done signal
                    // instead of advancing.
                    owner.controller.firstActPassed = true;
                    checkNextType = 1;
                } else {
                    // Example: with no YT video recording, liveType "2" and upload on give 1,
                    // while liveType "12" (contains "2" but is not exactly "2") gives 2. With
                    // recording on, liveType "2" gives 3.
                    if (!owner.controller.config.isRecordYTVideo()) {
                        if (!"2".equals(owner.controller.liveType) || !owner.controller.config.isUploadVideo()) {
                            checkNextType = 2;
                        } else {
                            checkNextType = 1;
                        }
                    } else if ("2".equals(owner.controller.liveType)) {
                        checkNextType = 3;
                    } else {
                        checkNextType = 1;
                    }
                }
                WLogger.i("FaceDetect", "checkNextType=" + checkNextType);
                if (checkNextType == 2) {
                    WLogger.i("FaceDetect", "last liveness_act pass:" + owner.controller.recordTimeout);
                    // A timer that already exists is left running, so repeated passes don't
                    // restart the countdown.
                    if (owner.controller.recordTimer == null) {
                        // With recordTimeout 6000, the timer finishes after 6000 ms and ticks
                        // every 3000 ms; the ticks do nothing.
                        owner.controller.recordTimer = new CountdownTimer(owner.controller.recordTimeout, owner.controller.recordTimeout / 2) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // If RecordingDoneTask already set recordingDone and advanced, the
                                // timeout must not call goNext a second time.
                                if (owner.controller.recordingDone) {
                                    return;
                                }

                                WLogger.i("FaceDetect", "isOnRecordingDone time out,go to next");
                                owner.controller.recordingDone = true;
                                owner.controller.recordTimer = null;
                                owner.controller.detector.goNext();
                            }
                        }.start();
                        WLogger.i("FaceDetect", "start counting:" + owner.controller.recordTimeout);
                    }
                } else if (checkNextType == 1) {
                    owner.controller.detector.goNext();
                    return;
                } else {
                    return;
                }
            } else if (resultCode != -1 && resultCode != 0) {
                if (resultCode == -4) {
                    WLogger.w("FaceDetect", "Act failed: " + resultCode + ",fl_act_light_not_right");
                } else if (resultCode != -5) {
                    WLogger.w("FaceDetect", "Act failed: " + resultCode);
                } else {
                    WLogger.w("FaceDetect", "Act failed: " + resultCode + ",fl_act_screen_shaking");
                }
            }
        }
    }
}
