/*
 * Abstract fling API with a factory that picks one of three implementations by API level: below
 * Gingerbread, below Ice Cream Sandwich, or later. A caller starts with fling, then each frame
 * calls computeScrollOffset and reads getCurrX and getCurrY until isFinished.
 */
package scroll;

import android.content.Context;
import android.os.Build;

/**
 * A fling scroller; getScroller picks the wrapper for the API level.
 */
public abstract class ScrollerBase {

    public static ScrollerBase getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new ScrollerWrapper(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new OverScrollerWrapper(context);
        }
        return new ComputingOverScroller(context);
    }

    /**
     * min and max bound the scroll positions; the last two are over-scroll distances.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                               int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean computeScrollOffset();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
