package app.media.audio;

/**
 * Recording presets a RecordConfig chooses from.
 */
public class RecordOptions {
    public enum Quality {
        MIDDLE
    }

    public enum FrameRate {
        _30fps
    }
}
