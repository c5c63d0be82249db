package com.webank.mbank.facelight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The guide's smaller pictures: measured as ResizableImageView.
 */
public class ResizableImageViewSmall extends ResizableImageView {
    public ResizableImageViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
