/*
 * Adapts android.widget.Scroller to the ScrollerBase interface, forwarding each call to one
 * wrapped instance. It serves the same frame-by-frame fling cycle as the OverScroller wrapper,
 * without overscroll. A caller starts a fling, then calls computeScrollOffset each frame and reads
 * getCurrX and getCurrY until it returns false.
 */
package scroll;

import android.content.Context;
import android.widget.Scroller;

/**
 * 滚动器类
 */
public class ScrollerWrapper extends ScrollerBase {

    /**
     * Created once in the constructor and used for the life of the wrapper.
     */
    private final Scroller scroller;

    public ScrollerWrapper(final Context context) {
        this.scroller = new Scroller(context);
    }

    /**
     * @see Scroller#fling(int,int,int,int,int,int,int,int)
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX,
            int overY) {
        // Scroller.fling has no overscroll parameters, so overX and overY are dropped and the
        // motion stops at the min/max bounds: a fling toward maxX 500 with overX 50 ends at 500,
        // not 550.
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /**
     * @see Scroller#forceFinished(boolean)
     */
    @Override
    public void forceFinished(boolean finished) {
        this.scroller.forceFinished(finished);
    }

    /**
     * @see Scroller#computeScrollOffset()
     */
    @Override
    public boolean computeScrollOffset() {
        // Advances to the current time and returns true while the fling is still moving.
        return this.scroller.computeScrollOffset();
    }

    /**
     * @see Scroller#isFinished()
     */
    @Override
    public boolean isFinished() {
        return this.scroller.isFinished();
    }

    /**
     * @see Scroller#getCurrX()
     */
    @Override
    public int getCurrX() {
        return this.scroller.getCurrX();
    }

    /**
     * @see Scroller#getCurrY()
     */
    @Override
    public int getCurrY() {
        return this.scroller.getCurrY();
    }

}
