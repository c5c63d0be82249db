/*
 * Draws a translucent black layer over the whole view with an oval hole in it, worked out again
 * from the current size on every onDraw.
 */
package com.webank.mbank.facelight.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay of the light (reflect) phase: the page dimmed around an oval left clear for the face.
 */
public class PreviewMask extends View {
    public static int DEFAULT_STATE = 0;
    public int state = DEFAULT_STATE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PreviewMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 out of 255 makes the layer about 63% opaque.
        paint.setColor(Color.argb(160, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        // With EVEN_ODD, the area inside both the rectangle and the oval is not filled, which
        // leaves the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, w, h, Path.Direction.CW);
        // For a 1000x2000 view the oval spans (150,300) to (850,1200), which puts it in the upper
        // part of the view.
        path.addOval(w * 0.15f, h * 0.15f, w * 0.85f, h * 0.6f, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
