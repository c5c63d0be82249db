/*
 * Implements QRCodeView's decoding with one zxing MultiFormatReader, set up by setupReader.
 * processData decodes the luminance plane of a preview frame. When the view shows location points
 * or zooms automatically, it also maps the found points to view coordinates. processBitmapData
 * turns a bitmap's pixels into a luminance source and tries both binarizers. Both methods go
 * through decode, which chooses the binarizer, and both return a ScanResult whose text is null
 * when nothing was found.
 */
package com.webank.mbank.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.webank.mbank.qrcode.ui.QRCodeView;
import com.webank.mbank.qrcode.util.ScanResult;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner view: decodes preview frames and pictures with zxing.
 */
public class ZXingView extends QRCodeView {
    // set by setupReader, which runs inside the super constructor: no initializer here
    private MultiFormatReader multiFormatReader;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void setupReader() {
        // Limits decoding to QR, Code 128, EAN-13, UPC-A and Code 39. It also asks for the slower,
        // more thorough search and reads the text as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.CODE_39));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        // A null frame gives a result with null text, which ProcessDataTask handles as "no code".
        if (data == null) {
            return new ScanResult(null);
        }
        // The whole frame is the crop area and it is not mirrored. The bytes are read as a width x
        // height luminance plane in row order.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = decode(source, isRetry);
        if (result == null) {
            return new ScanResult(null);
        }
        PointF[] points = toPoints(result.getResultPoints());
        // Without location points or auto-zoom, the points are not mapped and stay in frame
        // coordinates. The null crop rect means they are taken relative to the whole frame.
        if (points != null && (isShowLocationPoint() || isAutoZoom())) {
            transformToViewCoordinates(points, null, isAutoZoom());
        }
        return new ScanResult(result.getText(), points);
    }

    @Override
    public ScanResult processBitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            return new ScanResult(null);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel: a 1600x1200 picture needs 1,920,000 ints, about 7.7 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        // Unlike frames, where ProcessDataTask makes the second call, a bitmap gets both
        // binarizers within this single call.
        Result result = decode(source, false);
        if (result == null) {
            result = decode(source, true);
        }
        return new ScanResult(result == null ? null : result.getText(), result == null ? null : toPoints(result.getResultPoints()));
    }

    /** The retry uses the global histogram, which copes with evenly lit, low-contrast codes. */
    private synchronized Result decode(LuminanceSource source, boolean isRetry) {
        // The single reader is shared by tasks on the thread pool, and synchronized lets only one
        // decode use it at a time. Any exception, including zxing's not-found case, becomes null.
        // reset in finally clears the reader's state after both success and failure.
        Binarizer binarizer = isRetry ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source);
        try {
            return multiFormatReader.decodeWithState(new BinaryBitmap(binarizer));
        } catch (Exception e) {
            return null;
        } finally {
            multiFormatReader.reset();
        }
    }

    /**
     * A null or empty array gives null rather than an empty array, so callers check for null
     * before mapping.
     */
    private static PointF[] toPoints(ResultPoint[] resultPoints) {
        if (resultPoints == null || resultPoints.length == 0) {
            return null;
        }
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
        }
        return points;
    }
}
