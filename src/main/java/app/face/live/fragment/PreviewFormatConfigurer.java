package app.face.live.fragment;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import app.camera.config.CameraSpec;
import app.camera.config.ParametersConfigurer;

public class PreviewFormatConfigurer implements ParametersConfigurer {
	
	public PreviewFormatConfigurer(FaceLiveFragment fragment) {}

	@Override
	public void configure(Camera.Parameters parameters, CameraSpec callback) {
		// Preview byte arrays handed to beauty, detection, recording and Turing are in NV21
		// layout.
		parameters.setPreviewFormat(ImageFormat.NV21);
	}
}
