/*
 * Handles the face-compare upload response for a ResultDispatcher. Both outcomes are dropped once
 * the hosting activity is gone or finishing. Otherwise each reports an action event and, when a
 * loading view exists and the mode is not CFB, plays the loading arc to its end over 2000 before
 * dispatching. Failures go to finishWithNetworkError with code 41000 and the error type and code
 * in the detail text. Successes go to finishWithHjResult, either directly or through
 * UploadResultCallback. onFinish clears the request stored on the SDK.
 */
package app.face.live.fragment;

import android.util.Log;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.net.GetFaceCompareResultLightHj;
import com.webank.recordverify.ui.component.ArcLoadingView;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

public class UploadCallback implements WeReq.Callback<GetFaceCompareResultLightHj.GetResultReflectModeResponse> {

    @Override
    public void onFailed(WeReq request, WeReq.ErrType type, int errorCode, String message, IOException exception) {
        // Returning here skips both the analytics event and result dispatch, so nothing is
        // reported once the activity is gone.
        if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
            WLogger.e(ResultDispatcher.TAG, "onFailed isFinishing,getactivity=" + owner.getActivity());
            return;
        }
        Log.d(ResultDispatcher.TAG, "FaceUpload failed!");
        if (owner.mSdk.getWbFaceActionEventAnalysisListener() != null) {
            owner.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadFailed", null);
        }
        if (owner.loadingView != null && WbFaceVerifyConfig.FACETYPEMODE.CFB != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            Log.d(ResultDispatcher.TAG, "FaceUpload failed! null!=loadingAlv_upload");
            owner.loadingView.animateToEnd(2000, new ArcLoadingView.AnimationEndListener() {

                @Override
                public void onFinish() {
                    // Same call as the direct branch below, delayed until the arc animation ends;
                    // the detail text joins type and code as errType=<type>,<code>.
                    ResultDispatcher.finishWithNetworkError(owner, 41000, "errType=" + type + "," + errorCode, message, useLoading);
                }
            });

        } else {
            Log.d(ResultDispatcher.TAG, "FaceUpload failed! null=loadingAlv_upload");
            ResultDispatcher.finishWithNetworkError(owner, 41000, "errType=" + type + "," + errorCode, message, useLoading);
        }
    }

    @Override
    public void onFinish() { 
        owner.mSdk.setFlashReq(null);
    }

    @Override
    public void onStart(WeReq arg0) { }

    @Override
    public void onSuccess(WeReq request, GetFaceCompareResultLightHj.GetResultReflectModeResponse response) {
        final GetFaceCompareResultLightHj.GetResultReflectModeResponse result = response;

        if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
            WLogger.e(ResultDispatcher.TAG, "onSuccess isFinishing,getactivity=" + owner.getActivity());
            return;
        }

        WLogger.d(ResultDispatcher.TAG, "faceUpload success");
        if (owner.mSdk.getWbFaceActionEventAnalysisListener() != null) {
            owner.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadSuccess", null);
        }
        if (owner.loadingView != null && WbFaceVerifyConfig.FACETYPEMODE.CFB != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            // The response goes to UploadResultCallback together with this callback, and that
            // object receives the animation-end event.
            owner.loadingView.animateToEnd(2000, new UploadResultCallback(this, result));
        } else {
            ResultDispatcher.finishWithHjResult(owner, result, useLoading);
        }
    }

    /**
     * Passed unchanged to whichever finish method runs.
     */
    public final boolean useLoading;
    public final ResultDispatcher owner;

    public UploadCallback(ResultDispatcher outer, boolean loading) {
        owner = outer;
        useLoading = loading;
    }
}
