/*
 * Stand-in for Tencent's Turing camera risk SDK (not served): the view its preview is shown in.
 */
package com.tencent.turingcam.view;

import android.content.Context;
import android.view.View;

public class TuringPreviewDisplay extends View {
    public TuringPreviewDisplay(Context context) {
        super(context);
    }
}
