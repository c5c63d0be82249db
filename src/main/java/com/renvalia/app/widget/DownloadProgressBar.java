/*
 * Draws a text label centred over a standard progress bar. Once progress is above zero the label
 * is a percentage; otherwise it is the number of bytes received so far, scaled to MB, KB or bytes.
 * The other constructors delegate to the four-argument one, which builds the label paint once.
 * setCurrentSize stores the size and asks for a redraw from any thread.
 */
package com.renvalia.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renvalia.app.R;

@SuppressLint("AppCompatCustomView")
public class DownloadProgressBar extends ProgressBar {

    private Paint paint;
    /**
     * Reused bounds buffer that getTextBounds fills on each draw, so no Rect is allocated per
     * frame.
     */
    private Rect rect = new Rect();
    /**
     * Byte count shown only while progress is zero; a value of 0 or below gives an empty label.
     */
    private long currentSize;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        int textSize = getResources().getDimensionPixelSize(R.dimen.progressbar_text_dimen);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }

    /**
     * 设置值
     * @param progress
     * @see #getProgress()
     * @see #setProgress(int)
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress 0 means no percentage is known, so the size label is drawn instead; progress 42
        // draws "42%".
        if (getProgress() > 0) {
            drawText(canvas, getProgress() + "%");
        }else {
            drawText(canvas, getDownloadSizeTip());
        }
    }

    private void drawText(Canvas canvas, String text) {
        paint.getTextBounds(text, 0, text.length(), rect);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text box vertically, with top being negative: for height 100, top -30 and
        // bottom 8 this gives (100 - 8 - 30) / 2 + 30 = 61.
        int baseline = (getHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Centres horizontally, taking the right edge of the measured bounds as the text width.
        canvas.drawText(text, (getWidth() - rect.right) / 2, baseline, paint);
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
        // postInvalidate rather than invalidate, so this may be called off the UI thread, as the
        // download progress callback does.
        postInvalidate();
    }

    private String getDownloadSizeTip(){
        // The thresholds are strict: exactly 1048576 bytes falls to the KB branch and shows
        // "1024.00 KB".
        if (currentSize > 1048576L){
            return String.format("%.2f MB", currentSize * 1.0f / 1048576f);
        }else if (currentSize > 1024L){
            return String.format("%.2f KB", currentSize * 1.0f / 1024f);
        }else if (currentSize > 0){
            return String.format("%.2f BYTES", (float) currentSize);
        }
        return "";
    }

}
