/* Stand-in for the maker's camera library (lib.core.camera.api, not served): drives android.hardware.Camera. */
package lib.core.camera.api;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import lib.core.camera.api.config.CameraResult;
import lib.core.camera.api.config.mode.CameraFacing;
import lib.core.camera.api.config.selector.ModeSelector;
import lib.core.camera.api.config.size.PreviewSize;
import lib.core.camera.api.device.CameraSession;
import lib.core.camera.api.device.ResolutionSelector;
import lib.core.camera.api.device.legacy.CameraDevice;
import lib.core.camera.api.error.CameraException;
import lib.core.camera.api.error.PreviewFormat;
import lib.core.camera.api.log.Logger;
import lib.core.camera.api.preview.PreviewFrame;

/**
 * One camera: start() opens the camera of the chosen facing, sets the parameters, tells the
 * listeners (onOpened, then onPreviewStarted) and hands each preview frame to the frame callback.
 */
public class CameraInstance implements CameraSession {
    private static final String TAG = "CameraInstance";
    private final CameraBuilder config;
    private final List<CameraListenerAdapter> listeners = new ArrayList<>();
    private CameraDevice device;

    CameraInstance(CameraBuilder config) {
        this.config = config;
    }

    public void registerCameraListener(CameraListenerAdapter listener) {
        listeners.add(listener);
    }

    public void unregisterCameraListener(CameraListenerAdapter listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (device != null) {
            return;
        }
        int wanted = config.facing == CameraFacing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            report(new CameraException(1, "no camera facing " + config.facing));
            return;
        }
        Camera camera;
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            report(new CameraException(11, "open camera " + id + " failed: " + e.getMessage()));
            return;
        }
        if (camera == null) {
            report(new CameraException(21, "camera " + id + " not available"));
            return;
        }
        device = new CameraDevice(camera, id);
        final PreviewSize size;
        try {
            Camera.Parameters parameters = camera.getParameters();
            size = choosePreviewSize(parameters);
            parameters.setPreviewSize(size.width, size.height);
            apply(config.flashModes, parameters.getSupportedFlashModes(), parameters, true);
            apply(config.meterStrategy, parameters.getSupportedFocusModes(), parameters, false);
            if (config.adjuster != null) {
                config.adjuster.adjust(parameters, device);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            release(camera);
            report(new CameraException(11, "set parameters failed: " + e.getMessage()));
            return;
        }
        Logger.d(TAG, "opened camera %d, preview %s", id, size);
        CameraResult result = new CameraResult(size);
        for (CameraListenerAdapter listener : new ArrayList<>(listeners)) {
            listener.onOpened(this, device, result);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                if (data == null || config.frameCallback == null) {
                    return;
                }
                PreviewFrame frame = config.frameProcessor.process(new PreviewFrame(data, size));
                if (frame != null) {
                    config.frameCallback.onPreviewFrame(frame);
                }
            }
        });
        try {
            if (config.view != null) {
                camera.setPreviewDisplay(config.view.getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            report(new CameraException(3, "start preview failed: " + e.getMessage()));
            return;
        }
        for (CameraListenerAdapter listener : new ArrayList<>(listeners)) {
            listener.onPreviewStarted(this);
        }
    }

    public void stop() {
        if (device == null) {
            return;
        }
        release(device.getCamera());
        device = null;
        for (CameraListenerAdapter listener : new ArrayList<>(listeners)) {
            listener.onClosed();
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private PreviewSize choosePreviewSize(Camera.Parameters parameters) {
        List<PreviewSize> sizes = new ArrayList<>();
        List<Camera.Size> supported = parameters.getSupportedPreviewSizes();
        if (supported != null) {
            for (Camera.Size s : supported) {
                sizes.add(new PreviewSize(s.width, s.height));
            }
        }
        Object chosen = config.resolution == null ? null : config.resolution.select(sizes, device);
        if (chosen == null) {
            chosen = ResolutionSelector.create().select(sizes, device);
        }
        if (chosen == null) {
            Camera.Size current = parameters.getPreviewSize();
            chosen = new PreviewSize(current.width, current.height);
        }
        return (PreviewSize) chosen;
    }

    private static void apply(ModeSelector selector, List<String> supported, Camera.Parameters parameters,
                              boolean flash) {
        if (selector == null || supported == null || supported.isEmpty()) {
            return;
        }
        String mode = selector.select(supported);
        if (mode == null) {
            return;
        }
        if (flash) {
            parameters.setFlashMode(mode);
        } else {
            parameters.setFocusMode(mode);
        }
    }

    private static void release(Camera camera) {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    private void report(CameraException e) {
        Logger.e(TAG, e, "camera error %d", e.getCode());
        if (config.errorListener != null) {
            config.errorListener.onError(e);
        } else if (PreviewFormat.errorListener != null) {
            PreviewFormat.errorListener.onError(e);
        }
    }
}
