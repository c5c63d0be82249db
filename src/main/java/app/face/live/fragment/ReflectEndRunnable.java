/*
 * Runs when the reflect phase ends and logs an analytics event. It sets the light state to 3,
 * which stops PreviewFrameListener from sending frames to detection, hides the preview mask, then
 * starts the upload on the verify status.
 */
package app.face.live.fragment;

import android.view.View;

import app.face.AnalyticsHolder;
import com.webank.normal.tools.WLogger;

public class ReflectEndRunnable implements Runnable {

	public final FaceLiveFragment fragment;

	public ReflectEndRunnable(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		WLogger.i("FaceLiveFragment", "onReflectEnd");
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(this.fragment.getActivity(), "velnedex_reflect_end", null, null);
		this.fragment.changeLightState(3);
		this.fragment.previewMask.setVisibility(View.GONE);
		WLogger.d("FaceLiveFragment", "onReflectEnd go to upload");
		this.fragment.faceVerifyStatus.startUpload();
	}
}
