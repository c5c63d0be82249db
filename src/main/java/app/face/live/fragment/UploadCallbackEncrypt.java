/*
 * Handles the response to the encrypted-mode comparison upload. Like the light callback, it does
 * nothing once the activity is gone or finishing. It also reports "UploadFailed" or
 * "UploadSuccess" to the action-event listener when one is set. It waits for the loading view's
 * end animation only outside CFB face-type mode.
 */
package app.face.live.fragment;

import android.util.Log;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.net.GetFaceCompareResultEncryptMode;
import com.webank.recordverify.ui.component.ArcLoadingView;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

public class UploadCallbackEncrypt implements WeReq.Callback<GetFaceCompareResultEncryptMode.GetResultReflectModeResponse> {
	
	public final ResultDispatcher fragment;
	public final boolean retryOnFail;

	public UploadCallbackEncrypt(ResultDispatcher fragment, boolean retryOnFail) {
		this.fragment = fragment;
		this.retryOnFail = retryOnFail;
	}

	@Override
	public void onFinish() {
		// The SDK's stored flash request is set to null when the request reports finishing. This
		// is separate from the success and failure handling.
		this.fragment.mSdk.setFlashReq(null);
	}

	@Override
	public void onFailed(WeReq req, final WeReq.ErrType errType, final int errCode, final String errMsg, final IOException e) {
		if(this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()){
			WLogger.e(ResultDispatcher.TAG, "onFailed isFinishing,getactivity=" + this.fragment.getActivity());
			return ;
		}
		Log.d(ResultDispatcher.TAG, "FaceUpload failed!");

		if (this.fragment.mSdk.getWbFaceActionEventAnalysisListener() != null) {
			this.fragment.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadFailed", null);
		}

		// In CFB mode, or with no loading view, the error is delivered immediately instead of
		// after the end animation.
		if (this.fragment.loadingView != null && WbFaceVerifyConfig.FACETYPEMODE.CFB != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
			Log.d(ResultDispatcher.TAG, "FaceUpload failed! null!=loadingAlv_upload");
			this.fragment.loadingView.animateToEnd(2000, new ArcLoadingView.AnimationEndListener() {
				@Override
				public void onFinish() {
					// Every upload failure here uses error code 41000. The reason reads
					// "errType=<type>,<code>", so code 500 gives "errType=<type>,500".
					ResultDispatcher.finishWithNetworkError(UploadCallbackEncrypt.this.fragment, 41000, "errType=" + errType + "," + errCode, errMsg, UploadCallbackEncrypt.this.retryOnFail);
				}
			});
			return;
		} else {
			Log.d(ResultDispatcher.TAG, "FaceUpload failed! null=loadingAlv_upload");
			ResultDispatcher.finishWithNetworkError(this.fragment, 41000, "errType=" + errType + "," + errCode, errMsg, retryOnFail);
			return;
		}
	}

	@Override
	public void onSuccess(WeReq req, GetFaceCompareResultEncryptMode.GetResultReflectModeResponse netrsp) {
		final GetFaceCompareResultEncryptMode.GetResultReflectModeResponse response = netrsp;
		if(this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()){
			WLogger.e(ResultDispatcher.TAG, "onSuccess isFinishing,getactivity=" + this.fragment.getActivity());
			return ;
		}
		WLogger.d(ResultDispatcher.TAG, "faceUpload success");

		if (this.fragment.mSdk.getWbFaceActionEventAnalysisListener() != null) {
			this.fragment.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadSuccess", null);
		}

		// The same mode check as on failure picks the path. EncryptResultFinishListener delivers
		// the response after the animation; otherwise finishWithEncryptResult delivers it now.
		if (this.fragment.loadingView != null && WbFaceVerifyConfig.FACETYPEMODE.CFB != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
			this.fragment.loadingView.animateToEnd(2000, new EncryptResultFinishListener(this, response));
		} else {
			ResultDispatcher.finishWithEncryptResult(this.fragment, response, retryOnFail);
		}
	}

	@Override
	public void onStart(WeReq req) {
	}

}
