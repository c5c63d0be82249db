package app.core.model;

/**
 * Hands the detect controller to the tasks that act on its state (ActResultTask,
 * RecordingDoneTask).
 */
public class DetectStateHolder {
    public final FaceDetectController controller;

    public DetectStateHolder(FaceDetectController controller) {
        this.controller = controller;
    }
}
