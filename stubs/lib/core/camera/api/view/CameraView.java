/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The view the preview is shown on. */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private CameraViewListener listener;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setListener(CameraViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceReady(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
