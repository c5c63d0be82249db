/*
 * Stand-in for the maker's camera library (not served), as the QR scanner calls it: drives
 * android.hardware.Camera (shadowed by Robolectric, frames from ShadowCamera.invokePreviewCallback).
 * camera.sdk.core.api.* and d.b.a.b.* of the first commit are pointed here.
 */
package camerakit.sdk.core.api;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camerakit.sdk.core.api.config.CaptureRequest;
import camerakit.sdk.core.api.config.selector.Selector;
import camerakit.sdk.core.api.config.size.CameraSize;
import camerakit.sdk.core.api.preview.PreviewFrame;
import camerakit.sdk.core.api.preview.PreviewSource;

public class CameraInstance {
    private final CameraBuilder config;
    private final PreviewSource previewSource = new PreviewSource();
    private Camera camera;
    private CameraInfo info;
    private float zoom;

    CameraInstance(CameraBuilder config) {
        this.config = config;
        this.zoom = config.zoom;
    }

    public PreviewSource previewSource() {
        return previewSource;
    }

    public void start() {
        if (camera != null) {
            return;
        }
        try {
            int id = findCamera(config.facing.value);
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(id, ci);
            camera = Camera.open(id);
            info = new CameraInfo(id, ci.facing, ci.orientation, 0);
            int display = pick(config.displayOrientationSelector, Arrays.asList(0, 90, 180, 270), 0);
            info = new CameraInfo(id, ci.facing, ci.orientation, display);
            camera.setDisplayOrientation(display);
            Camera.Parameters p = camera.getParameters();
            p.setPreviewFormat(config.previewFormat);
            CameraSize preview = pick(config.resolutionSelector, sizes(p.getSupportedPreviewSizes()), null);
            if (preview != null) {
                p.setPreviewSize(preview.width, preview.height);
            }
            CameraSize picture = pick(config.pictureSizeSelector, sizes(p.getSupportedPictureSizes()), null);
            if (picture != null && picture.a() > 0) {
                p.setPictureSize(picture.width, picture.height);
            }
            int[] fps = pick(config.fpsSelector, p.getSupportedPreviewFpsRange(), null);
            if (fps != null) {
                p.setPreviewFpsRange(fps[0], fps[1]);
            }
            String focus = pick(config.meterSelector, p.getSupportedFocusModes(), null);
            if (focus != null) {
                p.setFocusMode(focus);
            }
            String flash = pick(config.flashMode, p.getSupportedFlashModes(), null);
            if (flash != null) {
                p.setFlashMode(flash);
            }
            applyZoom(p);
            camera.setParameters(p);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size s = cam.getParameters().getPreviewSize();
                    previewSource.deliver(new PreviewFrame(data, new CameraSize(s.width, s.height), info.orientation));
                }
            });
            if (config.cameraView != null) {
                camera.setPreviewDisplay(config.cameraView.getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            stop();
            if (config.errorCallback != null) {
                config.errorCallback.onError(e);
            }
        }
    }

    public void stop() {
        previewSource.clear();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            applyZoom(p);
            camera.setParameters(p);
        }
    }

    public void updateConfig(CaptureRequest request) {
        if (camera == null || request.flashMode == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        String flash = request.flashMode.select(p.getSupportedFlashModes(), info);
        if (flash != null) {
            p.setFlashMode(flash);
            camera.setParameters(p);
        }
    }

    private void applyZoom(Camera.Parameters p) {
        if (p.isZoomSupported()) {
            p.setZoom(Math.round(zoom * p.getMaxZoom()));
        }
    }

    private <T> T pick(Selector<T> selector, List<T> items, T fallback) {
        if (selector == null || items == null || items.isEmpty()) {
            return fallback;
        }
        T picked = selector.select(items, info);
        return picked != null ? picked : fallback;
    }

    private static List<CameraSize> sizes(List<Camera.Size> list) {
        List<CameraSize> out = new ArrayList<>();
        if (list != null) {
            for (Camera.Size s : list) {
                out.add(new CameraSize(s.width, s.height));
            }
        }
        return out;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == facing) {
                return i;
            }
        }
        throw new RuntimeException("no camera facing " + facing);
    }
}
