/*
 * Turns a stream of MotionEvents into drag and fling callbacks on an OnGestureListener.
 * ACTION_DOWN obtains a VelocityTracker and records the start point. ACTION_MOVE reports deltas
 * once the finger has moved at least touchSlop. ACTION_UP reports a fling if the release speed
 * reaches minimumVelocity. The tracker, last position and dragging flag carry over between calls,
 * so setListener must run before moves arrive and each gesture must begin with ACTION_DOWN.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import logging.LogFacade;

public class CupcakeGestureDetector implements GestureDetector2 {

    /**
     * Point the next drag delta is measured from; it stays at the down point until the slop is
     * crossed, then follows each delivered move.
     */
    float lastX;
    float lastY;
    /**
     * Both are read once from ViewConfiguration and scaled to screen density; minimumVelocity is
     * in pixels per second, matching computeCurrentVelocity(1000) below.
     */
    final float minimumVelocity;
    final float touchSlop;
    /**
     * Obtained on every ACTION_DOWN and recycled and nulled on UP or CANCEL; it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    private boolean dragging;
    protected OnGestureListener listener;

    public CupcakeGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minimumVelocity = (float)configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = (float)configuration.getScaledTouchSlop();
    }

    @Override
    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The raw action value is compared, so only actions equal to the four constants are
        // handled; any other action falls through and still returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.velocityTracker = VelocityTracker.obtain();
                if (null != this.velocityTracker) {
                    this.velocityTracker.addMovement(event);
                } else {
                    LogFacade.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
                }

                this.lastX = getActiveX(event);
                this.lastY = getActiveY(event);
                this.dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:

                float x = this.getActiveX(event);
                float y = this.getActiveY(event);
                float dx = x - this.lastX;
                float dy = y - this.lastY;
                if (!this.dragging) {
                    // Slop is tested on straight-line distance from the down point: with touchSlop
                    // 8, dx 3 and dy 4 give 5 and no drag, while dx 6 and dy 8 give 10 and start
                    // dragging.
                    this.dragging = Math.sqrt((double)(dx * dx + dy * dy)) >= (double)this.touchSlop;
                }

                if (this.dragging) {
                    // The first onDrag carries the whole displacement accumulated since
                    // ACTION_DOWN, because lastX and lastY only advance once dragging.
                    this.listener.onDrag(dx, dy);
                    this.lastX = x;
                    this.lastY = y;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(event);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                break;

            case MotionEvent.ACTION_UP:
                if (this.dragging && this.velocityTracker != null) {
                    this.lastX = this.getActiveX(event);
                    this.lastY = this.getActiveY(event);
                    this.velocityTracker.addMovement(event);
                    // 1000 makes the velocities pixels per second, the same unit as
                    // minimumVelocity.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = this.velocityTracker.getXVelocity();
                    float velocityY = this.velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= this.minimumVelocity) {
                        // Velocities are negated: a finger moving right at 2000 px/s is reported
                        // as velocityX -2000, with the release point as start.
                        this.listener.onFling(this.lastX, this.lastY, -velocityX, -velocityY);
                    }
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
        }

        // Every event is reported as consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    float getActiveX(MotionEvent event) {
        return event.getX();
    }

    float getActiveY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }
}
