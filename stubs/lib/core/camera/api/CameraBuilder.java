/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api;

import android.content.Context;

import lib.core.camera.api.config.mode.CameraFacing;
import lib.core.camera.api.config.mode.CropMode;
import lib.core.camera.api.config.selector.ModeSelector;
import lib.core.camera.api.device.ResolutionSelector;
import lib.core.camera.api.device.legacy.ParametersAdjuster;
import lib.core.camera.api.error.CameraErrorListener;
import lib.core.camera.api.preview.ErrorCallback;
import lib.core.camera.api.view.CameraView;
import lib.core.record.camera.FrameProcessor;

/** Collects the camera settings; build() gives the camera they describe. */
public class CameraBuilder {
    final Context context;
    CameraFacing facing = CameraFacing.FRONT;
    CameraView view;
    ResolutionSelector resolution = ResolutionSelector.create();
    FrameProcessor frameProcessor = FrameProcessor.DEFAULT;
    CameraErrorListener errorListener;
    CropMode cropMode = CropMode.CROP_CENTER;
    ModeSelector flashModes;
    ModeSelector torchModes;
    ModeSelector meterStrategy;
    ErrorCallback frameCallback;
    ParametersAdjuster adjuster;

    public CameraBuilder(Context context) {
        this.context = context;
    }

    public CameraBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraBuilder setView(CameraView view) {
        this.view = view;
        return this;
    }

    public CameraBuilder setResolution(ResolutionSelector resolution) {
        this.resolution = resolution;
        return this;
    }

    public CameraBuilder setFrameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
        return this;
    }

    public CameraBuilder setErrorListener(CameraErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public CameraBuilder setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        return this;
    }

    public CameraBuilder setFlashModes(ModeSelector flashModes) {
        this.flashModes = flashModes;
        return this;
    }

    public CameraBuilder setTorchModes(ModeSelector torchModes) {
        this.torchModes = torchModes;
        return this;
    }

    public CameraBuilder setMeterStrategy(ModeSelector meterStrategy) {
        this.meterStrategy = meterStrategy;
        return this;
    }

    public CameraBuilder setFrameCallback(ErrorCallback frameCallback) {
        this.frameCallback = frameCallback;
        return this;
    }

    public CameraBuilder setParametersAdjuster(ParametersAdjuster adjuster) {
        this.adjuster = adjuster;
        return this;
    }

    public CameraInstance build() {
        return new CameraInstance(this);
    }
}
