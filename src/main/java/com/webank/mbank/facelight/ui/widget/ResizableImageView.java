/*
 * Measures the image view so it takes the full width it is offered and a height that keeps the
 * drawable's aspect ratio.
 */
package com.webank.mbank.facelight.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills its width, its height following the picture's aspect ratio.
 */
public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without a drawable, or with one of no positive intrinsic width (for example a plain
        // colour), normal ImageView measuring is used, which also avoids dividing by zero.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from integer arithmetic and ignores the height spec: a 1080 px width
        // with a 750x500 drawable gives 1080 * 500 / 750 = 720 px.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
