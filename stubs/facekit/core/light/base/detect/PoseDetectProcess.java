/* Stand-in for YouTu's pose-detect / act-reflect engine (facekit.core.light.base.detect, native, not served). */
package facekit.core.light.base.detect;

/** The running detection: on or off, and the rotate tag it was started with. */
public class PoseDetectProcess {
    public static final String TAG = "PoseDetectProcess";
    public boolean isRunning;
    public int rotateTag;
}
