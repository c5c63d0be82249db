/*
 * Hosts the camera preview view and sizes itself to the preview's aspect ratio, at a fixed share
 * of the screen width. setPreviewSize records the camera frame size and sets the ratio, which
 * triggers a new measure. mapToPreview uses the recorded height to map frame rectangles onto the
 * view.
 */
package com.webank.recordverify.ui.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import lib.core.camera.api.view.CameraView;

public class PreviewFrameLayout extends RelativeLayout {
    public static final String TAG = "PreviewFrameLayout";
    /** The beauty preview, added by the live page when face beauty is on. */
    public GPUImageView gpuImageView;
    private CameraView previewView;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        previewView = new CameraView(context.getApplicationContext());
        addView(previewView, lp);
    }

    public CameraView getPreviewView() {
        return previewView;
    }

    private double aspectRatio = 4.0 / 3.0;
    /**
     * Set by setPreviewSize; onMeasure works on locals of the same names.
     */
    public int previewWidth, previewHeight;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);

        // Get the padding of the border background.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Resize the preview frame with correct aspect ratio.
        previewWidth -= hPadding;
        previewHeight -= vPadding;

        boolean widthLonger = previewWidth > previewHeight;
        int longSide = (widthLonger ? previewWidth : previewHeight);
        int shortSide = (widthLonger ? previewHeight : previewWidth);
        // Brings the sides to the ratio by growing the long side or shrinking the short one. With
        // 1080x1920, no padding and 4/3, 1920 is not below 1440, so the short side becomes 1920 /
        // 1.333 = 1440.
        if (longSide < shortSide * aspectRatio) {
            longSide = (int) ((double) shortSide * aspectRatio);
        } else {
            shortSide = (int) ((double) longSide / aspectRatio);
        }

        // Add the padding of the border.
        previewWidth = (widthLonger ? longSide : shortSide) + hPadding;
        previewHeight = (widthLonger ? shortSide : longSide) + vPadding;

        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is then fixed at 72% of the screen width and the height scaled by the same
        // factor. Continuing on a 1080 px wide screen, the width is 777.6 and the height is 1920 *
        // 777.6 / 1440 = 1036.8, truncated to 1036.
        float widthPx = metrics.widthPixels * 0.72f;
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;
        widthSpec = MeasureSpec.makeMeasureSpec((int) widthPx, widthMode);
        int heightPx = (int) (previewHeight * (widthPx / (float) previewWidth));
        heightSpec = MeasureSpec.makeMeasureSpec(heightPx, heightMode);

        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Sets the aspect ratio of this view.
     *
     * @param ratio The desired aspect ratio. It must be positive. If
     *              not, an {@link IllegalArgumentException} is thrown.
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        // Re-layout happens only when the ratio actually changes.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public RectF mapToPreview(Rect r) {
        // Scales frame coordinates by view width over preview height, mirrors them about the
        // view's vertical centre line, then offsets them by the view's left plus half its width
        // and by its top.
        float scale = (float) getWidth() / (float) previewHeight;
        Matrix m = new Matrix();
        m.postScale(scale, scale, 0, 0);
        m.postScale(-1, 1, getWidth() / 2, getHeight() / 2);
        m.postTranslate(getLeft() + getWidth() / 2, getTop());
        RectF rBound = new RectF(r);
        m.mapRect(rBound);
        return rBound;
    }

    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        previewHeight = height;
        // A zero width gives ratio 0, which setAspectRatio rejects with IllegalArgumentException.
        setAspectRatio(width / (double) height);
    }
}
