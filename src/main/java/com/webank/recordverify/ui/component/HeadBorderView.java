/*
 * Paints the whole view except a circular hole. The hole is sized from a 720x1280 reference layout
 * and placed below a top offset the caller sets. On each layout, computeScaleMatrix stores the
 * scale factor in a static field, and buildClipPath then uses it to build the hole, records the
 * hole's bounds in the static borderRect and notifies a CompletionCallback. Since scale and
 * borderRect are static, all instances share them and the latest layout wins. In debug mode onDraw
 * also outlines the hole bounds and an overlay rectangle.
 */
package com.webank.recordverify.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.webank.cfasdk.R;

public class HeadBorderView extends View {
    private Paint fillPaint;
    private Paint outlinePaint;
    private Path clipPath = new Path();
    private Path outlinePath = new Path();

    private CompletionCallback clipChangeListener;

    /**
     * Bounds of the latest hole of any instance, and null until one has been laid out.
     */
    public RectF getBorderRect() {
        return borderRect;
    }

    public HeadBorderView(Context context) {
        super(context);
        init(context);
    }

    private static RectF borderRect;

    // Scales the 720x1280 reference layout to the given view and screen size.
    public static Matrix computeScaleMatrix(int width, int height, int screenW, int screenH, Paint paint) {
        // In portrait the factor is screen width over 720, reduced further if 1280 at that factor
        // exceeds the screen height; in landscape it is view height over 1280. A 1080x1920 screen
        // gives 1.5, and with 1800 rows instead it gives 1.5 * 1800 / 1920 = 1.40625. A non-null
        // paint makes this factor the shared scale and sets its stroke to 10 times it.
        Matrix matrix = new Matrix();
        // Caps the view size at the screen size before choosing the orientation branch.
        int viewW = width > screenW ? screenW : width;
        int viewH = height > screenH ? screenH : height;
        matrix.preTranslate((width - 720f) / 2f, 0);
        float rpW;
        if (viewW <= viewH) {
            float rpScreen = screenW / 720f * 1.0f;
            float thresholdH = 1280f * rpScreen;
            matrix.postScale(rpScreen, rpScreen, width / 2f, 240);
            rpW = rpScreen * 1.0f;
            if (thresholdH > screenH) {
                float rpH = screenH / thresholdH * 1.0f;
                rpW *= rpH;
                matrix.postScale(rpH, rpH, width / 2f, 240);
            }
        } else {
            float rpH = viewH / 1280f;
            matrix.postScale(rpH, rpH, width / 2f, 240);
            rpW = rpH * 1.0f;
        }
        if (null != paint) {
            scale = rpW;
            paint.setStrokeWidth(10 * rpW);
        }
        return matrix;
    }

    private static float scale = 1;

    /**
     * requestLayout makes onLayout rebuild the hole at the new offset.
     */
    public void setCircleTop(int circleTop) {
        this.circleTop = circleTop;
        requestLayout();
    }

    private int circleTop;

    /**
     * The hole has radius 240 * scale, is centred horizontally and has its top edge at circleTop
     * plus the y8 dimension. Adding the whole view rectangle to the same path under EVEN_ODD fill
     * turns the circle into a hole, so filling the path paints everything except the circle.
     */
    private void buildClipPath() {
        Path clipInPath = clipPath;
        // rewind clears the previous outline but keeps the path's storage for reuse.
        clipInPath.rewind();
        clipInPath.setFillType(Path.FillType.EVEN_ODD);

        Path rectPath = new Path();
        int cy = (int) (circleTop + getResources().getDimension(R.dimen.y8) + 240 * scale);
        rectPath.addCircle(getWidth() / 2, cy, 240 * scale, Path.Direction.CCW);

        // A new RectF each time, so a rectangle returned earlier by getBorderRect keeps its old
        // bounds.
        borderRect = new RectF();
        rectPath.computeBounds(borderRect, true);
        clipInPath.set(rectPath);
        clipInPath.moveTo(0, 0);
        clipInPath.lineTo(getWidth(), 0);
        clipInPath.lineTo(getWidth(), getHeight());
        clipInPath.lineTo(0, getHeight());
        clipInPath.close();

        // Runs after borderRect is updated, so the callback can read the new bounds.
        if (null != clipChangeListener) {
            clipChangeListener.onComplete();
        }
    }

    private void initPaints() {
        fillPaint.setColor(getResources().getColor(R.color.wb_rv_white));
        if (debug) {
            fillPaint.setColor(Color.parseColor("#80ffffff"));
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        outlinePaint.setColor(0xffff0000);

        outlinePaint.setStyle(Paint.Style.FILL);
        outlinePaint.setAntiAlias(true);
    }

    private void init(Context ctx) {
        fillPaint = new Paint();
        outlinePaint = new Paint();
        initPaints();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth(), height = getHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sets the shared scale, which buildClipPath reads next. Both run on every layout, so size
        // changes and setCircleTop are picked up.
        computeScaleMatrix(width, height, dm.widthPixels, dm.heightPixels, outlinePaint);
        System.currentTimeMillis();
        buildClipPath();
        // The gradient runs top to bottom over the full height; the null positions array spaces
        // the colours evenly.
        if (null != gradientColors) {
            fillPaint.setShader(new LinearGradient(0, 0, 0, height, gradientColors, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long ts = System.currentTimeMillis();

        // clipPath fills everything except the hole.
        canvas.drawPath(clipPath, fillPaint);
        canvas.drawPath(outlinePath, outlinePaint);

        drawDebugRects(canvas);
    }

    private Paint borderPaint;
    private Paint rectPaint;

    /**
     * Works only in debug mode, creating the paints on first use and reusing them. borderRect
     * comes from the layout that precedes drawing.
     */
    private void drawDebugRects(Canvas canvas) {
        if (!debug) {
            return;
        }
        if (null == borderPaint) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.BLUE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(5);
            borderPaint.setAlpha(180);
        }
        canvas.drawRect(borderRect, borderPaint);

        if (null == rectPaint) {
            rectPaint = new Paint();
            rectPaint.setColor(Color.RED);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(5);
            rectPaint.setAlpha(180);
        }
        if (null != overlayRect)
            canvas.drawRect(overlayRect, rectPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A wrap_content side (AT_MOST) falls back to 100 px; exact or unspecified sides keep the
        // super result.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(100, 100);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(100, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 100);
        }
    }

    public void setWbRvPathListener(CompletionCallback clipChangeListener) {
        this.clipChangeListener = clipChangeListener;
    }

    private RectF overlayRect;

    public void setOverlayRect(RectF rect) {
        // Ignored outside debug mode. The bounds are copied into the view's own rectangle, and
        // postInvalidate allows calls from threads other than the UI thread.
        if (!debug) {
            return;
        }
        if (null == overlayRect) {
            overlayRect = new RectF();
        }
        overlayRect.set(rect);
        postInvalidate();
    }

    private int[] gradientColors;
    private boolean debug;

    /**
     * Returns this for chaining, and from then on decides whether the outlines are drawn and
     * overlay rectangles are accepted.
     */
    public HeadBorderView setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public HeadBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
