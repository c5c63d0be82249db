/*
 * Draws the scanner overlay on every frame: a translucent black mask around a box, eight corner
 * bars and a scan line that moves down the box. The constructor reads the size, colour and mode
 * attributes once. onDraw rebuilds the box from the current width, topOffset and the
 * mode-dependent height, then schedules its own redraw of the box area so the line keeps moving.
 * setIsBarcode switches between the square QR box and the shorter barcode box. The getters expose
 * the auto-zoom and location-point flags, so the decoding view can read them.
 */
package com.webank.mbank.qrcode.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.webank.cfasdk.R;

/**
 * The scan box laid over the camera preview: a dim mask around a centred box, its corners and a
 * moving scan line. It reads its attributes from the ZXingView tag.
 */
public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private int cornerColor;
    private int rectWidth;
    private int barcodeRectHeight;
    private int topOffset;
    private boolean isBarcode;
    private boolean autoZoom;
    private boolean showLocationPoint;
    /**
     * The scan line's distance below the box top. It advances on each draw.
     */
    private int lineOffset;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dp defaults are scaled by screen density: at density 3, 200 dp becomes 600 px, 140
        // dp becomes 420 px and 90 dp becomes 270 px.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView);
        cornerColor = a.getColor(R.styleable.QRCodeView_qrcv_cornerColor, Color.WHITE);
        rectWidth = a.getDimensionPixelSize(R.styleable.QRCodeView_qrcv_rectWidth, (int) (200 * density));
        barcodeRectHeight = a.getDimensionPixelSize(R.styleable.QRCodeView_qrcv_barcodeRectHeight, (int) (140 * density));
        topOffset = a.getDimensionPixelSize(R.styleable.QRCodeView_qrcv_topOffset, (int) (90 * density));
        isBarcode = a.getBoolean(R.styleable.QRCodeView_qrcv_isBarcode, false);
        autoZoom = a.getBoolean(R.styleable.QRCodeView_qrcv_isAutoZoom, true);
        showLocationPoint = a.getBoolean(R.styleable.QRCodeView_qrcv_isShowLocationPoint, false);
        // A TypedArray has to be recycled once its values are read.
        a.recycle();
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public boolean getIsBarcode() {
        return isBarcode;
    }

    public void setIsBarcode(boolean isBarcode) {
        this.isBarcode = isBarcode;
        invalidate();
    }

    /** The box's size; square for QR codes. */
    public int getRectHeight() {
        return isBarcode ? barcodeRectHeight : rectWidth;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public boolean isShowLocationPoint() {
        return showLocationPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The box is centred horizontally, and its top sits at topOffset. Example: a 1080 px wide
        // view with a 600 px box gives left = 240 and right = 840.
        int left = (w - rectWidth) / 2;
        box.set(left, topOffset, left + rectWidth, topOffset + getRectHeight());
        paint.setStyle(Paint.Style.FILL);
        // Four rectangles cover everything outside the box, with black at alpha 0x99, leaving the
        // box itself undimmed.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, box.top, paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, w, box.bottom, paint);
        canvas.drawRect(0, box.bottom, w, h, paint);
        paint.setColor(cornerColor);
        // The corner bars are a tenth of the box width long. Their thickness is a sixth of that,
        // with at least 3 px: a 600 px box gives bars 60 px long and 10 px thick.
        int len = rectWidth / 10;
        int t = Math.max(3, len / 6);
        canvas.drawRect(box.left, box.top, box.left + len, box.top + t, paint);
        canvas.drawRect(box.left, box.top, box.left + t, box.top + len, paint);
        canvas.drawRect(box.right - len, box.top, box.right, box.top + t, paint);
        canvas.drawRect(box.right - t, box.top, box.right, box.top + len, paint);
        canvas.drawRect(box.left, box.bottom - t, box.left + len, box.bottom, paint);
        canvas.drawRect(box.left, box.bottom - len, box.left + t, box.bottom, paint);
        canvas.drawRect(box.right - len, box.bottom - t, box.right, box.bottom, paint);
        canvas.drawRect(box.right - t, box.bottom - len, box.right, box.bottom, paint);
        // The line moves 8 px per draw and wraps at the box height. Math.max keeps the modulo
        // divisor at least 1 when the box has no height.
        lineOffset = (lineOffset + 8) % Math.max(1, box.height());
        canvas.drawRect(box.left + t, box.top + lineOffset, box.right - t, box.top + lineOffset + 2, paint);
        // Only the box area is invalidated, after 30 ms. Each onDraw schedules the next one, which
        // animates the line.
        postInvalidateDelayed(30, box.left, box.top, box.right, box.bottom);
    }
}
