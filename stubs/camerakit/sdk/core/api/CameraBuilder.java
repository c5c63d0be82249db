/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api;

import android.content.Context;

import camerakit.sdk.core.api.callback.Callbacks;
import camerakit.sdk.core.api.config.feature.CameraFacing;
import camerakit.sdk.core.api.config.feature.CropMode;
import camerakit.sdk.core.api.config.selector.Selector;
import camerakit.sdk.core.api.config.selector.SizeSelector;
import camerakit.sdk.core.api.config.size.CameraSize;
import camerakit.sdk.core.api.format.PreviewFormat;
import camerakit.sdk.core.api.view.CameraView;

public class CameraBuilder {
    final Context context;
    CameraFacing facing = CameraFacing.BACK;
    int previewFormat = PreviewFormat.DEFAULT;
    Selector<CameraSize> resolutionSelector;
    Selector<int[]> fpsSelector;
    Selector<String> flashMode;
    Selector<String> meterSelector;
    Selector<Integer> displayOrientationSelector;
    SizeSelector<CameraSize> pictureSizeSelector;
    float zoom;
    Callbacks.ErrorCallback errorCallback;
    CameraView cameraView;

    private CameraBuilder(Context context) {
        this.context = context;
    }

    public static CameraBuilder newBuilder(Context context) {
        return new CameraBuilder(context);
    }

    public CameraBuilder cropMode(CropMode mode) {
        return this;
    }

    public CameraBuilder facing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraBuilder previewFormat(int format) {
        this.previewFormat = format;
        return this;
    }

    public CameraBuilder resolutionSelector(Selector<CameraSize> selector) {
        this.resolutionSelector = selector;
        return this;
    }

    public CameraBuilder fpsSelector(Selector<int[]> selector) {
        this.fpsSelector = selector;
        return this;
    }

    public CameraBuilder flashMode(Selector<String> selector) {
        this.flashMode = selector;
        return this;
    }

    public CameraBuilder meterSelector(Selector<String> selector) {
        this.meterSelector = selector;
        return this;
    }

    public CameraBuilder displayOrientationSelector(Selector<Integer> selector) {
        this.displayOrientationSelector = selector;
        return this;
    }

    public CameraBuilder pictureSizeSelector(SizeSelector<CameraSize> selector) {
        this.pictureSizeSelector = selector;
        return this;
    }

    public CameraBuilder zoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraBuilder errorCallback(Callbacks.ErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public CameraBuilder cameraView(CameraView view) {
        this.cameraView = view;
        return this;
    }

    public CameraInstance build() {
        return new CameraInstance(this);
    }
}
