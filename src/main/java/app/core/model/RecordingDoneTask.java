/*
 * Reacts to a recording-done signal by advancing or ending detection, depending on the live type.
 * For live types containing "2" with the detector in state 2, it advances the detector once per
 * action, using flags it shares with ActResultTask. For live type exactly "1", it may end the
 * silent check.
 */
package app.core.model;

import com.webank.normal.tools.WLogger;

public class RecordingDoneTask implements Runnable {
    public final DetectStateHolder owner;

    public RecordingDoneTask(DetectStateHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WLogger.d("FaceDetect", "onRecordingDone");
        if (owner.controller.liveType.contains("2")) {
            if (owner.controller.detector.state == 2) {
                // After the first action passes, its first recording-done signal only sets
                // firstActRecordDone; later signals go on to advance.
                if (!owner.controller.firstActPassed || owner.controller.firstActRecordDone) {
                    if (!owner.controller.recordingDone) {
                        WLogger.i("FaceDetect", "====================onRecordingDone end!==========================");
                        owner.controller.recordingDone = true;
                        // Cancelling the timer that ActResultTask started stops its timeout from
                        // firing after the detector has moved on.
                        if (owner.controller.recordTimer != null) {
                            WLogger.d("FaceDetect", "cancel record timeout cdt");
                            owner.controller.recordTimer.cancel();
                            owner.controller.recordTimer = null;
                        }
                        owner.controller.detector.goNext();
                        return;
                    }
                    return;
                }
                WLogger.i("FaceDetect", "first act onRecordingDone");
                owner.controller.firstActRecordDone = true;
                return;
            }
            return;
        }

        if ("1".equals(owner.controller.liveType)) {
            WLogger.i("FaceDetect", "=================onRecordingDone，end silentCheck======================");
            // The silent check ends here only when YT video is recorded and not uploaded.
            if (!owner.controller.config.isRecordYTVideo()) {
                return;
            }

            if (!owner.controller.config.isUploadVideo()) {
                owner.controller.detector.endSilentCheck();
            }
        }
    }
}
