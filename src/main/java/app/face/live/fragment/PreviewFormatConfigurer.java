/*
 * Camera parameter adjuster that sets the legacy Camera preview format to NV21. Preview frames
 * therefore reach PreviewFrameListener as NV21 byte arrays.
 */
package app.face.live.fragment;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import lib.core.camera.api.device.legacy.CameraDevice;
import lib.core.camera.api.device.legacy.ParametersAdjuster;

public class PreviewFormatConfigurer implements ParametersAdjuster {
	
	public PreviewFormatConfigurer(FaceLiveFragment fragment) {}

	@Override
	public void adjust(Camera.Parameters parameters, CameraDevice callback) {
		parameters.setPreviewFormat(ImageFormat.NV21);
	}
}
