/*
 * Turns touches on an ImageView into zoom and pan drawn through a matrix. update fits the drawable
 * into the padded view as baseMatrix and clears suppMatrix. Drags, pinches and fling frames add
 * translations and scales to suppMatrix. checkAndDisplay then combines the two into drawMatrix,
 * pulls the picture back so it fills the view or is centred, records which horizontal edge is
 * reached, and sets the matrix on the view. That edge state decides when a parent may take the
 * touch stream back, and single taps are reported as fractions of the shown picture.
 */
package photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import gesture.GestureDetector2;
import gesture.GestureDetectorFactory;
import gesture.OnGestureListener;
import scroll.ScrollerBase;

/**
 * Drag, pinch zoom (1x to 3x), fling and taps on an ImageView that draws through a matrix. The
 * base matrix fits the picture to the view; the zoom and drag sit in a second matrix on top.
 */
public class PhotoViewHelper implements View.OnTouchListener, OnGestureListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    /**
     * scrollEdge values: which horizontal edge of the picture lies against the view's side. BOTH
     * is used when the picture is no wider than the view, and NONE when neither edge is reached.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the displayed picture. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only the user's zoom and pan, applied after baseMatrix; update resets it to identity.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix; getDisplayRect maps through it, so the rect is current
     * only after checkAndDisplay has rebuilt it.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array reused by getScale to read matrix values without allocating.
     */
    private final float[] values = new float[9];
    private final GestureDetector2 dragScaleDetector;
    private final GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    /**
     * The latest fling's scroller, kept so that a new touch-down can stop it.
     */
    private ScrollerBase scroller;
    private int scrollEdge = EDGE_BOTH;

    public PhotoViewHelper(ImageView view) {
        imageView = view;
        // The helper takes every touch of the view, since onTouch always returns true.
        view.setOnTouchListener(this);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        dragScaleDetector = GestureDetectorFactory.create(view.getContext(), this);
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) {
                    return false;
                }
                RectF rect = getDisplayRect();
                // Fractions are measured from the picture's top-left, e.g. a tap at x 150 on a
                // rect from 100 to 300 gives (150 - 100) / 200 = 0.25.
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else {
                    photoTapListener.onOutsidePhotoTap();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The current zoom over the fitted picture. */
    private float getScale() {
        suppMatrix.getValues(values);
        // The zoom is the length of the matrix's first column, e.g. a plain scale of 2 gives
        // hypot(2, 0) = 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Fits the picture to the view again and drops the zoom; after a new drawable or size. */
    public void update() {
        Drawable d = imageView.getDrawable();
        // The content area is the view size minus padding.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, a drawable without intrinsic size, or a view not yet laid out,
        // baseMatrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplay();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        // On touch-down the parent is told not to intercept, and a running fling is stopped so the
        // finger takes over.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (scroller != null) {
                scroller.forceFinished(true);
            }
        }
        // Both detectors see every event; drags and pinches come back through this class's
        // callbacks, while taps go to the inner listener.
        dragScaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While pinching, drags are ignored; the scaling about the focus point moves the picture
        // instead.
        if (dragScaleDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
        // at the picture's edge the pager may take the drag
        ViewParent parent = imageView.getParent();
        // Only a drag toward the reached edge is released to the parent: at the left edge a
        // rightward drag of at least 1 px, at the right edge a leftward one, and any drag when the
        // picture fits the width.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The factor is clamped so the total zoom stays within 1 to 3, e.g. at zoom 2.5 a factor
        // of 1.5 would give 3.75, so the factor becomes 3 / 2.5 = 1.2.
        float next = getScale() * scaleFactor;
        if (next > MAX_SCALE) {
            scaleFactor = MAX_SCALE / getScale();
        } else if (next < MIN_SCALE) {
            scaleFactor = MIN_SCALE / getScale();
        }
        // Scaling about the focus keeps the point under the fingers in place.
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkAndDisplay();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        final int vw = imageView.getWidth();
        final int vh = imageView.getHeight();
        // Scroll positions are the picture's offset past the view's top-left, e.g. a rect left of
        // -200 starts the scroller at x 200.
        final int startLeft = Math.round(-rect.left);
        final int startTop = Math.round(-rect.top);
        // The range ends where the picture's far edge meets the view's; it is 0 when the picture
        // is not larger, so that axis can't move.
        int maxX = Math.max(0, Math.round(rect.width() - vw));
        int maxY = Math.max(0, Math.round(rect.height() - vh));
        scroller = ScrollerBase.getScroller(imageView.getContext());
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY, 0, 0);
        // A final copy for the frame runnable, since the field may be replaced by a later fling.
        final ScrollerBase fling = scroller;
        imageView.postOnAnimation(new Runnable() {
            int lastX = startLeft;
            int lastY = startTop;

            @Override
            public void run() {
                // The frame loop ends when the scroller is done or was force-finished by a
                // touch-down.
                if (fling.isFinished() || !fling.computeScrollOffset()) {
                    return;
                }
                // Each frame applies only the change since the last one, opposite to the scroll
                // position, e.g. currX going from 200 to 230 moves the picture 30 px left.
                suppMatrix.postTranslate(lastX - fling.getCurrX(), lastY - fling.getCurrY());
                checkAndDisplay();
                lastX = fling.getCurrX();
                lastY = fling.getCurrY();
                imageView.postOnAnimation(this);
            }
        });
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The reused rect starts as the drawable's bounds and is mapped into view coordinates.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the picture on screen (centred when smaller than the view) and shows the matrix. */
    private void checkAndDisplay() {
        // drawMatrix is rebuilt first so that the bounds reflect the newest suppMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = imageView.getWidth();
            int vh = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // A picture shorter than the view is centred, e.g. height 400 in a view of 1000 with
            // top at 100 gives dy = 300 - 100 = 200. A taller one only has a gap at the top or
            // bottom closed.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
                scrollEdge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                dx = -rect.left;
                scrollEdge = EDGE_LEFT;
            } else if (rect.right <= vw) {
                dx = vw - rect.right;
                scrollEdge = EDGE_RIGHT;
            } else {
                scrollEdge = EDGE_NONE;
            }
            // The correction goes into suppMatrix so that later gestures start from the corrected
            // place, and drawMatrix is rebuilt with it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
