/*
 * Draws a circular progress ring and animates it with countdown timers. The caller sets radius and
 * border in dp, then calls setColors, which converts both to pixels and builds the drawing
 * rectangles that onMeasure and onDraw depend on. animateProgress grows progress from 0 toward a
 * target. animateToEnd carries the current value on to 1 and then notifies an
 * AnimationEndListener. Both push values through setProgress, which redraws.
 */
package com.webank.recordverify.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ArcLoadingView extends View {

    private Paint progressPaint = new Paint();
    private Paint trackPaint = new Paint();
    private Paint innerPaint = new Paint();

    private TypedArray typedArray;

    private int radius;
    private int border;

    /**
     * Fraction of a full turn, 0 to 1; onDraw multiplies it by 360 degrees for the sweep.
     */
    public float progress = 0f;
    private CountDownTimer finishTimer;
    public CountDownTimer growTimer;

    private RectF outerRect;
    private RectF innerRect;

    public ArcLoadingView(Context context) {
        super(context);
    }

    /**
     * Restarts from 0 and cancels either running timer so that two animations never write progress
     * at once, then interpolates linearly every 10 ms. With duration 1000 and endValue 0.8, a tick
     * with 750 ms left sets 0.8 * 250 / 1000 = 0.2.
     */
    public void animateProgress(final int duration, final float endValue) {
        if (growTimer != null)
            growTimer.cancel();
        if (finishTimer != null)
            finishTimer.cancel();
        this.progress = 0f;
        growTimer = new CountDownTimer(duration, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress(endValue * (duration - millisUntilFinished) / duration);
            }

            @Override
            public void onFinish() {
                // Lands exactly on the target, since the last tick may fire before the full
                // duration has passed.
                setProgress(endValue);
            }
        }.start();
    }

    public void setBorder(int border) {
        this.border = border;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The end dot sits on the ring's centre line, radius - border / 2 from the centre,
        // measured clockwise from 12 o'clock. At progress 0.25, theta is pi/2, so circleX = 2 *
        // radius - border / 2 and circleY = radius, which is the 3 o'clock position.
        double theta = 2 * Math.PI * progress;
        float deltaX = (float) Math.cos(theta);
        float deltaY = (float) Math.sin(theta);
        float circleX = radius + (radius - border / 2) * deltaY;
        float circleY = radius - (radius - border / 2) * deltaX;
        // The ring comes from layering: the full track disc, then the progress wedge from -90
        // degrees (12 o'clock) going clockwise, then the inner disc covering all but a band border
        // pixels wide.
        canvas.drawArc(outerRect, 0f, 360f, true, trackPaint);
        canvas.drawArc(outerRect, -90f, progress * 360, true, progressPaint);
        canvas.drawArc(innerRect, 0f, 360f, true, innerPaint);
        // Round caps: one dot at the fixed start at the top and one at the moving end.
        canvas.drawCircle(radius, border / 2, border / 2, progressPaint);
        canvas.drawCircle(circleX, circleY, border / 2, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and uses the diameter, which is in pixels only once
        // setColors has scaled radius.
        int dimension = radius * 2;
        setMeasuredDimension(dimension, dimension);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public ArcLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        typedArray = context.obtainStyledAttributes(attrs, new int[]
                {
                        android.R.attr.id,
                        android.R.attr.background,
                        android.R.attr.layout_width,
                        android.R.attr.layout_height
                });
    }

    /**
     * Cancels only growTimer, then runs from the current progress to 1 over duration. From 0.6 the
     * remaining part is 0.4, so halfway through, progress reads 0.8.
     */
    public void animateToEnd(final int duration, final AnimationEndListener listener) {

        if (growTimer != null)
            growTimer.cancel();

        final float startProgress = progress;
        final float remaining = 1 - startProgress;

        finishTimer = new CountDownTimer(duration, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress(startProgress + remaining * (duration - millisUntilFinished) / duration);
            }

            @Override
            public void onFinish() {
                // Progress reaches 1 before the listener runs, so the listener sees a full ring.
                setProgress(1);
                if (listener != null)
                    listener.onFinish();
            }
        }.start();
    }

    /**
     * By position, the first colour fills the track, the second the progress wedge and both dots,
     * and the third the inner disc. Call this after setRadius and setBorder, because it multiplies
     * both by density. Call it before the first draw, because onDraw uses the rectangles built
     * here.
     */
    public void setColors(String processColor, String outLineColor, String inerColor) {
        progressPaint.setColor(Color.parseColor(outLineColor));
        trackPaint.setColor(Color.parseColor(processColor));
        innerPaint.setColor(Color.parseColor(inerColor));

        progressPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
        innerPaint.setAntiAlias(true);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels, and the int fields truncate: 25 dp at density 1.5 becomes 37.
        radius *= metrics.density;
        border *= metrics.density;

        progressPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
        innerPaint.setAntiAlias(true);

        outerRect = new RectF(0,
                0,
                radius * 2,
                radius * 2);

        RectF middleRect = new RectF(0, 0, radius * 2, radius * 2);

        // Inset by border on every side, so the inner disc leaves a band border pixels wide.
        innerRect = new RectF(border,
                border,
                radius * 2 - border,
                radius * 2 - border);
        // Releases the attributes obtained in the two-argument constructor, and does so only once.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
    }

    public ArcLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArcLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called after animateToEnd has set progress to 1.
     */
    public interface AnimationEndListener {
        void onFinish();
    }
}
