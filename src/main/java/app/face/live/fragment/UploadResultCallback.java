/*
 * Animation-end listener for the Hj comparison response. When the loading view's animation
 * finishes, it hands the stored response to finishWithHjResult for the session's owner. The
 * session's useLoading flag is passed as the last argument.
 */
package app.face.live.fragment;

import com.webank.mbank.facelight.net.GetFaceCompareResultLightHj;
import com.webank.recordverify.ui.component.ArcLoadingView;

public class UploadResultCallback implements ArcLoadingView.AnimationEndListener {

	public final UploadCallback session;
	public final GetFaceCompareResultLightHj.GetResultReflectModeResponse response;

	public UploadResultCallback(UploadCallback session, GetFaceCompareResultLightHj.GetResultReflectModeResponse response) {
		this.session = session;
		this.response = response;
	}

	@Override
	public void onFinish() {
		ResultDispatcher.finishWithHjResult(this.session.owner, this.response, this.session.useLoading);
	}
}
