/*
 * Callback passed to the camera controller's capture, receiving untyped results.
 */
package com.webank.cfasdk.components.camera;

public interface CameraCallback {
    void onResult(Object... results);
}
