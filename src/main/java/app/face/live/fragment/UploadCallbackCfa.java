/*
 * Handles the response to the light comparison upload. Failure and success are both ignored once
 * the activity is gone or finishing. Otherwise, if a loading view exists, its end animation runs
 * first and the result is delivered when it ends; without one the result is delivered at once.
 * Failures end as network error 41000 on both paths.
 */
package app.face.live.fragment;

import android.util.Log;

import com.webank.mbank.facelight.net.GetFaceCompareResultLightCfa;
import com.webank.recordverify.ui.component.ArcLoadingView;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

public class UploadCallbackCfa implements WeReq.Callback<GetFaceCompareResultLightCfa.GetResultReflectModeResponse> {
	
	public final ResultDispatcher fragment;
	public final boolean retryOnFail;

	public UploadCallbackCfa(ResultDispatcher fragment, boolean retryOnFail) {
		this.fragment = fragment;
		this.retryOnFail = retryOnFail;
	}

	@Override
	public void onFinish() {
		//空的
	}

	@Override
	public void onFailed(final WeReq req, final WeReq.ErrType errType, final int errCode, final String errMsg, final IOException e) {
		if(this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()){
			WLogger.e(ResultDispatcher.TAG, "onFailed isFinishing,getactivity=" + this.fragment.getActivity());
			return ;
		}
		WLogger.d(ResultDispatcher.TAG, "onFailed");
		if (this.fragment.loadingView != null) {
			Log.d(ResultDispatcher.TAG, "onFailed loadingAlv_upload!=null");

			this.fragment.loadingView.animateToEnd(2000, new ArcLoadingView.AnimationEndListener() {
				@Override
				public void onFinish() {
					// The reason text joins the error type and code, for example errCode 404 gives
					// "errType=<type>,404". retryOnFail is passed through unchanged.
					ResultDispatcher.finishWithNetworkError(UploadCallbackCfa.this.fragment, 41000, "errType=" + errType + "," + errCode, errMsg, UploadCallbackCfa.this.retryOnFail);
				}
			});

			return;
		} else {
			ResultDispatcher.finishWithNetworkError(this.fragment, 41000, "errType=" + errType + "," + errCode, errMsg, retryOnFail);
			return;
		}
	}

	@Override
	public void onSuccess(final WeReq req, GetFaceCompareResultLightCfa.GetResultReflectModeResponse netrsp) {
		final GetFaceCompareResultLightCfa.GetResultReflectModeResponse response = netrsp;
		WLogger.d(ResultDispatcher.TAG, "faceUpload success");
		if(this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()){
			WLogger.e(ResultDispatcher.TAG, "onSuccess isFinishing,getactivity=" + this.fragment.getActivity());
			return ;
		}

		if (this.fragment.loadingView != null) {
			// The response is handed to LightResultFinishListener, which the loading view calls
			// when its end animation finishes.
			this.fragment.loadingView.animateToEnd(2000, new LightResultFinishListener(this, response));
		} else {
			ResultDispatcher.finishWithCfaResult(this.fragment, response, retryOnFail);
		}
	}

	@Override
	public void onStart(WeReq req) {
	}

}
