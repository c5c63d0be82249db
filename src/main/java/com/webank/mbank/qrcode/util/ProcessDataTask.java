/*
 * Runs one decode on a background thread and hands the result back on the main thread. The
 * constructor chosen fixes the source: frame bytes with their size, a picture path, or a bitmap.
 * perform starts the task. doInBackground passes the source to the view's processData or
 * processBitmapData. onPostExecute either re-arms frame scanning when a frame gave no text, or
 * reports the text to the view's listener.
 */
package com.webank.mbank.qrcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.webank.mbank.qrcode.camera.QRCodeListener;
import com.webank.mbank.qrcode.ui.CodeViewListener;

/**
 * Decodes one camera frame, one picture file or one bitmap off the main thread and reports the
 * text to the view's listener.
 */
public class ProcessDataTask extends AsyncTask<Void, Void, ScanResult> {
    private byte[] data;
    private int width;
    private int height;
    private String picturePath;
    private Bitmap bitmap;
    private final boolean fromFrame;
    private final CodeViewListener delegate;

    public ProcessDataTask(byte[] data, int width, int height, Context context, CodeViewListener delegate) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.fromFrame = true;
        this.delegate = delegate;
    }

    public ProcessDataTask(String picturePath, CodeViewListener delegate) {
        this.picturePath = picturePath;
        this.fromFrame = false;
        this.delegate = delegate;
    }

    public ProcessDataTask(Bitmap bitmap, CodeViewListener delegate) {
        this.bitmap = bitmap;
        this.fromFrame = false;
        this.delegate = delegate;
    }

    /**
     * Runs on the thread-pool executor, not the serial default. It returns the task so the caller
     * can keep it for cancelTask. AsyncTask allows only one execute per instance.
     */
    public ProcessDataTask perform() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    /**
     * Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. A cancelled
     * task therefore neither reports nor calls continueScan.
     */
    public void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected ScanResult doInBackground(Void... params) {
        // A frame first goes through the normal decode. When that gives no text, the same bytes
        // are tried again with isRetry set.
        if (fromFrame) {
            ScanResult result = delegate.processData(data, width, height, false);
            if (result == null || TextUtils.isEmpty(result.getResult())) {
                result = delegate.processData(data, width, height, true);
            }
            return result;
        }
        if (picturePath != null) {
            // A picture that can't be decoded reaches processBitmapData as a null bitmap.
            return delegate.processBitmapData(BGAQRCodeUtil.getDecodeAbleBitmap(picturePath));
        }
        return delegate.processBitmapData(bitmap);
    }

    @Override
    protected void onPostExecute(ScanResult result) {
        String text = result == null ? null : result.getResult();
        QRCodeListener listener = delegate.getListener();
        // A frame without text is dropped silently, and scanning is re-armed for the next frame.
        if (fromFrame && TextUtils.isEmpty(text)) {
            delegate.continueScan();
            return;
        }
        // Pictures and bitmaps always reach the listener, even with null or empty text, so it also
        // learns of a failed decode.
        if (listener != null) {
            listener.onScanQRCodeSuccess(text);
        }
        if (!fromFrame) {
            // a frame that came while the picture was decoded was dropped without re-arming
            delegate.continueScan();
        }
    }
}
