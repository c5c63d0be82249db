/*
 * Resets the live-detection flow when the face is lost. It only acts while the status exists, is
 * below 5 and the light state is at most 1; otherwise it just logs and returns. A reset clears
 * state, camera and timers, then sets the status back to 2, one of the statuses
 * PreviewFrameListener accepts for detection.
 */
package app.face.live.fragment;

import android.view.View;

import app.face.AnalyticsHolder;
import com.webank.mbank.facelight.process.listeners.WbFaceVerifyNoFaceListener;
import com.webank.mbank.facelight.ui.widget.PreviewMask;
import com.webank.normal.tools.WLogger;

public class FaceLiveNoFaceListener implements WbFaceVerifyNoFaceListener {

	public final FaceLiveFragment fragment;

	public FaceLiveNoFaceListener(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onDetectNoFaceInFaceLive() {
		if(this.fragment.faceVerifyStatus==null){
			WLogger.d("FaceLiveFragment", "mFaceVerifyStatus is null,return");
			return;
		}
		if (this.fragment.faceVerifyStatus.curStatus>= 5) {
			WLogger.d("FaceLiveFragment", "already in upload,no need reset");
			return;
		}

		if (this.fragment.lightState > 1){
			WLogger.d("FaceLiveFragment", "mState="+ this.fragment.lightState+",no need reset");
			return;
		}
		WLogger.d("FaceLiveFragment", "onDetectNoFaceInFaceLive");

		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(this.fragment.getActivity(), "velnedex_detect_intermediate", null, null);

		//回到初始状态，等待活体
		FaceLiveFragment fragment = this.fragment;

		WLogger.d("FaceLiveFragment", "clearState");
		fragment.clearState();

		fragment.resetCamera();
		fragment.resetTimers();
		fragment.faceVerifyStatus.setCurStatus(2);
		// Only when the activity types include "3" are the preview mask returned to its default
		// state and hidden and the light state put back to 0.
		if (fragment.activityTypes.contains("3")) {
			fragment.previewMask.state = PreviewMask.DEFAULT_STATE;
			fragment.previewMask.invalidate();
			fragment.previewMask.setVisibility(View.GONE);
			fragment.changeLightState(0);
		}
	}



}
