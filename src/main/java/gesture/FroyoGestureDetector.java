/*
 * Feeds every touch event to a platform ScaleGestureDetector and then to the inherited
 * multi-pointer handling. Each valid pinch step becomes one call of the inherited listener's
 * onScale, with the step's factor and focus point. isScaling reports whether a pinch is under way.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling to the multi-pointer detector.
 */
public class FroyoGestureDetector extends MultiPointerGestureDetector {
    private final ScaleGestureDetector scaleDetector;

    public FroyoGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is skipped by returning false, so the platform detector
                // does not consume the step and measures the next factor from the older span.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first; only super's answer is returned.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
