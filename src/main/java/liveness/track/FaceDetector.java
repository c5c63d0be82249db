/*
 * Finds faces in camera frames and drives a preview overlay with the result. trackFrame hands
 * detectFaces to TaskExecutor; detectFaces copies the frame, runs the tracker and puts the biggest
 * face first; handleDetection then boxes that face with faceToRect, converts it with the overlay's
 * convertRect, and either marks the face in frame in FaceSession or shows the no-face tip on the
 * UI thread. The stopped flag is checked at every stage, so setStopped(true) also drops work
 * already queued.
 */
package liveness.track;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.tools.FaceCalHelper;
import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.recordverify.ui.PreviewOverlay;

import sdk.record.core.FaceSession;
import app.face.AnalyticsHolder;
import app.face.util.TaskExecutor;

import java.util.concurrent.Callable;

public class FaceDetector {
    /**
     * Result of the latest track call, rewritten by each detectFaces run and handed on as
     * WbDetectData.faces; null means no face.
     */
    private YTFaceTracker.TrackedFace[] trackedFaces = null;

    private RectF previewRect;
    private int previewWidth, previewHeight;
    private float previewArea;
    private boolean stopped;

    PreviewOverlay view;

    /**
     * Cleared by release; while null, detectFaces returns null and no detection reaches the
     * overlay.
     */
    private YTFaceTracker tracker = null;

    public FaceDetector(YTFaceTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Returns null only when the frame is null, the detector is stopped or the tracker is gone;
     * handleDetection ignores null, so such frames leave the overlay unchanged.
     */
    private WbDetectData detectFaces(final byte[] frameData, int width, int height) {
        if (null == frameData) {
            WLogger.i("FaceDetect", "FrameData is null!");
            return null;
        }
        if (stopped) {
            return null;
        }
        if (tracker == null) {
            WLogger.w("FaceDetect", "faceTracker is null");
            return null;
        }

        // The tracker reads a private copy, so the caller may reuse its frame buffer once
        // trackFrame returns; the copy also becomes yuvData.
        byte[] newFrame = frameData.clone();
        try {
            trackedFaces = tracker.track(0, newFrame, width, height, RotateSetting.getRotate(), false, null);
        } catch (Exception e) {
            // A failing track call counts as a frame with no face rather than as an error.
            trackedFaces = null;
            e.printStackTrace();
            WLogger.e("FaceDetect", e.toString());
        }
        WLogger.d("FaceDetect", "track end:" + width + "," + height + "," + RotateSetting.getRotate());
        if (trackedFaces == null || trackedFaces.length == 0) {
            WLogger.w("FaceDetect", "face status is null");
            // An empty result becomes null, so later code only has to test for null.
            trackedFaces = null;
        }

        if (trackedFaces != null) {
            trackedFaces = FaceCalHelper.convert130To90(trackedFaces);
            if (trackedFaces.length > 1) {
                // move the largest face to the front
                int maxIndex = 0;
                int maxSize = Integer.MIN_VALUE;
                for (int i = 0; i < trackedFaces.length; i++) {
                    Rect rect = faceToRect(trackedFaces[i]);
                    int size = rect.width() * rect.height();
                    // With >=, equal sizes keep the later index; e.g. areas 400, 900, 900 pick
                    // index 2.
                    if (size >= maxSize) {
                        maxIndex = i;
                        maxSize = size;
                    }
                }
                if (maxIndex != 0) {
                    WLogger.i("FaceDetect", "Found max face id:" + maxIndex);
                    // Slot 0 is overwritten, not swapped, since handleDetection reads only
                    // faces[0].
                    trackedFaces[0] = trackedFaces[maxIndex];
                }
            }
        }

        WbDetectData data = new WbDetectData();
        data.faces = trackedFaces;
        data.yuvData = newFrame;
        data.yuvWidth = width;
        data.yuvHeight = height;
        return data;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setView(PreviewOverlay view) {
        this.view = view;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Returns at once when stopped; otherwise detection runs as a task and its WbDetectData result
     * goes to handleDetection through the callback.
     */
    public void trackFrame(final byte[] frame, final int width, final int height) {
        if (stopped) {
            return;
        }
        TaskExecutor.execute(
                new Callable<WbDetectData>() {
                    @Override
                    public WbDetectData call() {
                        return detectFaces(frame, width, height);
                    }
                },
                new TaskExecutor.Callback() {
                    @Override
                    public void onResult(Object result) {
                        handleDetection((WbDetectData) result);
                    }
                });
    }

    private void handleDetection(WbDetectData data) {
        if(stopped || data == null) {
            return;
        }

        YTFaceTracker.TrackedFace[] faces = data.faces;
        if (faces == null) {
            showTip(R.string.wb_rv_no_face);
            return;
        }
        Rect rect = faceToRect(faces[0]);
        if(view == null) {
            return;
        }
        RectF faceRect = view.convertRect(rect);
        view.setFrame(faceRect);

        RectF previewFrame=view.getFrame();
        previewRect = new RectF(previewFrame.left, previewFrame.top, previewFrame.right, previewFrame.bottom);
        previewArea = previewFrame.width() * previewFrame.height();
        float faceArea = faceRect.width() * faceRect.height();
        WLogger.d("FaceDetect", "faceArea=" + faceArea);
        // A box lying wholly inside the overlay frame counts as in frame; any box that pokes out,
        // whether larger or offset, gets the no-face tip.
        if (previewRect.contains(faceRect)) {
            onFaceCentered();
        } else {

            if(faceArea >= previewArea) {
                showTip(R.string.wb_rv_no_face);
            }else {
                showTip(R.string.wb_rv_no_face);
            }
        }
    }


    private void showTip(final int tipRes) {
        if(stopped) {
            return;
        }
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is read when the task runs on the UI thread, so a view cleared by
                // setView(null) in the meantime is skipped.
                PreviewOverlay previewOverlay = view;
                if(previewOverlay != null) {
                    previewOverlay.setMode(tipRes);
                }
            }
        });
    }

    private void onFaceCentered() {
        if(stopped) {
            return;
        }
        FaceSession.getInstance().setFaceInFrame(true);
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreviewOverlay previewOverlay = view;
                if(previewOverlay != null) {
                    previewOverlay.reset();
                }
            }
        });
    }

    public void release() {
        WLogger.d("FaceDetect", "release");
        // Dropping the tracker runs as a TaskExecutor task; detections that run after it find it
        // null and return null.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (tracker != null) {
                    tracker = null;
                }
            }
        });
        AnalyticsHolder.getInstance().trackEvent(null, "velnedex_model_release", null, null);
    }

    /**
     * Bounds the face's landmarks, mirrors them across the preview width, widens the box by about
     * 5% of its size on each side and clamps it to the preview; setPreviewSize must have run, or
     * both sizes are zero.
     */
    private Rect faceToRect(YTFaceTracker.TrackedFace face) {

        Rect rect = new Rect();
        float fMinX = face.faceShape[0];
        float fMaxX = face.faceShape[0];
        float fMinY = face.faceShape[1];
        float fMaxY = face.faceShape[1];
        // faceShape holds x, y pairs side by side; the loop takes the first 90 pairs, so the array
        // needs at least 180 values.
        for (int i = 0; i < 90 * 2; i += 2) {
            fMinX = Math.min(fMinX, face.faceShape[i]);
            fMaxX = Math.max(fMaxX, face.faceShape[i]);
            fMinY = Math.min(fMinY, face.faceShape[i + 1]);
            fMaxY = Math.max(fMaxY, face.faceShape[i + 1]);
        }

        // mirror horizontally
        fMinX = previewWidth - 1 - fMinX;
        // E.g. previewWidth 640 and x from 100 to 300 become 539 and 339, so the two are swapped
        // to keep min below max: 339 to 539.
        fMaxX = previewWidth - 1 - fMaxX;
        float x = fMaxX;
        fMaxX = fMinX;
        fMinX = x;

        // widen the box; the max side uses the already widened min side
        double margin = 0.1;
        float marginX = fMaxX - fMinX;
        float marginY = fMaxY - fMinY;

        fMinX = (float) (fMinX - marginX * margin / 2);
        // Continuing the example, width 200 moves the left edge to 339 - 10 = 329 and the right
        // edge to 539 + 210 * 0.05 = 549.5.
        fMaxX = (float) (fMaxX + (fMaxX - fMinX) * margin / 2);
        fMinY = (float) (fMinY - marginY * margin / 2);
        fMaxY = (float) (fMaxY + (fMaxY - fMinY) * margin / 2);
        // Each edge is clamped into 0..previewWidth-1 or 0..previewHeight-1, so a face leaving the
        // frame yields a thinner box rather than negative or oversized coordinates.
        if (fMinX < 0) {
            fMinX = 0;
        }
        if (fMaxX < 0) {
            fMaxX = 0;
        }
        if (fMinX > previewWidth - 1) {
            fMinX = previewWidth - 1;
        }
        if (fMaxX > previewWidth - 1) {
            fMaxX = previewWidth - 1;
        }
        if (fMinY < 0) {
            fMinY = 0;
        }
        if (fMaxY < 0) {
            fMaxY = 0;
        }
        if (fMinY > previewHeight - 1) {
            fMinY = previewHeight - 1;
        }
        if (fMaxY > previewHeight - 1) {
            fMaxY = previewHeight - 1;
        }
        // The int casts drop the fraction, so 549.5 becomes 549.
        rect.left = (int) fMinX;
        rect.top = (int) fMinY;
        rect.right = (int) fMaxX;
        rect.bottom = (int) fMaxY;
        return rect;
    }
}
