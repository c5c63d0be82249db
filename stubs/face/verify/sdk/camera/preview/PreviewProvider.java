/*
 * Stand-in for the maker's camera library (face.verify.sdk.camera.preview): something that gets the
 * camera's frames and may show its own preview.
 */
package face.verify.sdk.camera.preview;

import android.content.Context;
import android.view.View;

import face.verify.sdk.camera.frame.model.CameraFrame;

public interface PreviewProvider {
    interface PreviewCallback {
        void onPreviewAvailable();

        void onPreviewDestroyed();
    }

    void onFrame(CameraFrame frame);

    boolean isEnabled();

    View createPreviewView(Context context);

    void setPreviewCallback(PreviewCallback callback);
}
