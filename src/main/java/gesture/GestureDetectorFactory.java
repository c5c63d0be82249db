/*
 * Chooses a gesture detector class by the running SDK level and attaches the listener before
 * handing it back.
 */
package gesture;

import android.content.Context;
import android.os.Build;

/**
 * 手势检测器的工厂类
 */
public final class GestureDetectorFactory {

    /**
     * Below ECLAIR the single-pointer detector is used; from ECLAIR up to FROYO it is
     * MultiPointerGestureDetector; FROYO and later get FroyoGestureDetector.
     */
    public static GestureDetector2 create(final Context context, final OnGestureListener listener) {
        GestureDetector2 detector;

        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }

        detector.setListener(listener);
        return detector;
    }

}
