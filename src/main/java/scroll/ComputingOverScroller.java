/*
 * OverScrollerWrapper variant whose computeScrollOffset calls the wrapped OverScroller directly,
 * the same as the inherited method.
 */
package scroll;

import android.content.Context;

public class ComputingOverScroller extends OverScrollerWrapper {

    public ComputingOverScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return this.scroller.computeScrollOffset();
    }
    
}
