/*
 * Contract for touch detectors that consume MotionEvents and report drag and scale state.
 */
package gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {
    void setListener(OnGestureListener listener);

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    boolean isDragging();

}
