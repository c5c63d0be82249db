package app.core.model;

import facekit.core.light.base.detect.PoseDetector;

import java.util.concurrent.Callable;

/**
 * Gets the best image the act/reflect engine kept during the live check (null when it kept none).
 */
public class ActReflectTask implements Callable {
    @Override
    public Object call() {
        return PoseDetector.getActReflectData();
    }
}
