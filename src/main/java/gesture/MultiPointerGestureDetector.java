/*
 * Extends the single-pointer detector to follow one chosen pointer when several fingers are down.
 * Before delegating each event, it updates the tracked pointer id on down, up, cancel and
 * pointer-up. It then resolves that id to an index in the current event, and getActiveX and
 * getActiveY read coordinates through that index. When the tracked finger lifts, another finger
 * takes over and the reference point jumps to it, so the next drag delta starts from the new
 * finger.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

import compat.PointerCompat;

public class MultiPointerGestureDetector extends CupcakeGestureDetector {
    /**
     * Id of the finger being followed; INVALID_POINTER_ID when no gesture is active.
     */
    private int activePointerId =MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of activePointerId within the current event; recomputed on every event because indexes
     * shift as fingers come and go.
     */
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // PointerCompat extracts from the action value the index of the finger that
                // lifted.
                final int pointerIndex = PointerCompat.getPointerIndex(action);
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // Resetting lastX and lastY to the new finger keeps the next drag delta from
                    // including the distance between the two fingers.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }
        // With no tracked pointer, id 0 is looked up instead; findPointerIndex gives -1 if the id
        // is absent, which makes getX throw and fall back in getActiveX.
        activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        try {
            // An IllegalArgumentException from the parent's pointer reads drops this event but
            // still reports it consumed.
            return super.onTouchEvent(event);
        }catch (final IllegalArgumentException e) {
            // Invalid pointer data in the event is ignored
            return true;
        }
    }

    @Override
    float getActiveX(MotionEvent ev) {
        try {
            // Any exception, such as an index of -1, falls back to the event's first pointer.
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }
}
