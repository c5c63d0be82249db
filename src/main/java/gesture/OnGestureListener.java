/*
 * Callbacks a detector fires for drag deltas, scale steps around a focus point and fling starts.
 */
package gesture;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

}
