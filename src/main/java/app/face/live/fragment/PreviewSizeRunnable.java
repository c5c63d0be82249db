/*
 * Runs on the UI thread to apply the preview size stored on the live-detection fragment to its
 * preview frame layout, setting width, height and aspect ratio. When face beauty is enabled, it
 * also works out the image rotation from the camera's sensor orientation, facing and display
 * rotation. It then chooses mirror flips, applies the rotation to the GPU image view and installs
 * a new beauty filter.
 */
package app.face.live.fragment;

import android.hardware.Camera;
import android.view.Surface;

import com.webank.facebeauty.filter.beauty.BeautyFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.recordverify.ui.component.PreviewFrameLayout;
import com.webank.normal.tools.WLogger;

public class PreviewSizeRunnable implements Runnable {

    @Override
    public void run() {
        PreviewFrameLayout layout = fragment.previewFrameLayout;

        layout.previewWidth = fragment.previewWidth;
        layout.previewHeight = fragment.previewHeight;
        // Width over height: 640x480 gives about 1.333; the division is done in double, so a zero
        // height gives Infinity or NaN rather than an exception.
        double ratio = (double) fragment.previewWidth / fragment.previewHeight;
        WLogger.d(PreviewFrameLayout.TAG, "setPreviewSize ratio=" + ratio);
        layout.setAspectRatio(ratio);

        if (WbFaceVerifyConfig.getInstance().isEnableFaceBeauty()) {
            PreviewFrameLayout beautyLayout = fragment.previewFrameLayout;
            int rotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
            boolean flipHorizontal = false;
            int degrees;
            // Display rotation constant to degrees; unmatched values count as 0.
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
            WLogger.d("FaceLiveFragment", "degrees: " + degrees + ", orientation: " + fragment.cameraOrientation
                    + ", mCameraFacing: " + fragment.cameraFacing);
            int facing = fragment.cameraFacing;
            int orientation = fragment.cameraOrientation;
            // A front camera adds the display degrees and a back camera subtracts them.
            // For example, front 270 plus 90 gives 0, which maps to NORMAL.
            int imageRotation = (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? orientation + degrees : orientation - degrees + 360) % 360;
            boolean mirror = FaceLiveFragment.needsMirror(fragment);
            WLogger.d(PreviewFrameLayout.TAG, "updateGPUImageRotate");
            Rotation gpuRotation;
            // Any result other than 90, 180 or 270, including 0, becomes NORMAL.
            if (imageRotation == 90) {
                gpuRotation = Rotation.ROTATION_90;
            } else if (imageRotation == 180) {
                gpuRotation = Rotation.ROTATION_180;
            } else if (imageRotation == 270) {
                gpuRotation = Rotation.ROTATION_270;
            } else {
                gpuRotation = Rotation.NORMAL;
            }
            // a mirrored image flips along the axis that matches the rotation
            boolean flipVertical;
            if (mirror) {
                // With mirroring, a 90 or 270 rotation flips vertically and 0 or 180 flips
                // horizontally; without mirroring, neither flag is set.
                if (gpuRotation != Rotation.NORMAL && gpuRotation != Rotation.ROTATION_180) {
                    flipVertical = true;
                } else {
                    flipVertical = false;
                    flipHorizontal = true;
                }
            } else {
                flipVertical = false;
            }
            beautyLayout.gpuImageView.getGPUImage().setRotation(gpuRotation, flipHorizontal, flipVertical);
            beautyLayout.gpuImageView.setRenderMode(1);
            PreviewFrameLayout filterLayout = fragment.previewFrameLayout;
            // Each run creates a new BeautyFilter, replacing whatever filter the view held.
            BeautyFilter filter = new BeautyFilter();
            filterLayout.gpuImageView.setFilter(filter);
        }
    }

    public PreviewSizeRunnable(FaceLiveFragment f) {
        fragment = f;
    }

    /**
     * Fragment whose preview fields the camera-open callback fills in before posting this
     * runnable.
     */
    public final FaceLiveFragment fragment;
}
