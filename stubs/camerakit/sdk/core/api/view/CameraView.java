/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Hosts the preview surface. */
public class CameraView extends FrameLayout {
    private final SurfaceView surfaceView;
    private CameraListener listener;

    public CameraView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }
}
