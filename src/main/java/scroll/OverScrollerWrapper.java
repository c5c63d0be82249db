/*
 * Adapts android.widget.OverScroller to the ScrollerBase interface by forwarding each call to one
 * wrapped instance. A caller starts a fling, then calls computeScrollOffset on each animation
 * frame and reads getCurrX and getCurrY until it returns false. forceFinished stops the motion
 * early.
 */
package scroll;

import android.content.Context;
import android.widget.OverScroller;

/**
 * 运动滚动器类
 */
public class OverScrollerWrapper extends ScrollerBase {

    /**
     * Protected so subclasses can call the OverScroller directly.
     */
    protected final OverScroller scroller;

    public OverScrollerWrapper(final Context context) {
        this.scroller = new OverScroller(context);
    }

    /**
     * @see OverScroller#fling(int,int,int,int,int,int,int,int,int,int)
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX,
            int overY) {
        // All ten arguments pass through; overX and overY let the fling run up to that many pixels
        // past the min/max bounds before springing back.
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /**
     * @see OverScroller#forceFinished(boolean)
     */
    @Override
    public void forceFinished(boolean finished) {
        this.scroller.forceFinished(finished);
    }

    /**
     * @see OverScroller#computeScrollOffset()
     */
    @Override
    public boolean computeScrollOffset() {
        // Advances the animation to the current time; it must be called before each position read
        // and returns false once the motion has finished.
        return this.scroller.computeScrollOffset();
    }

    /**
     * @see OverScroller#isFinished()
     */
    @Override
    public boolean isFinished() {
        return this.scroller.isFinished();
    }

    /**
     * @see OverScroller#getCurrX()
     */
    @Override
    public int getCurrX() {
        return this.scroller.getCurrX();
    }

    /**
     * @see OverScroller#getCurrY()
     */
    @Override
    public int getCurrY() {
        return this.scroller.getCurrY();
    }

}
