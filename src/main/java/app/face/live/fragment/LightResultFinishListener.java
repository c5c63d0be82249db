/*
 * Waits for the loading arc's animation to end, then passes the light-mode compare result to
 * ResultDispatcher.finishWithCfaResult with the upload callback's fragment.
 */
package app.face.live.fragment;

import com.webank.mbank.facelight.net.GetFaceCompareResultLightCfa;
import com.webank.recordverify.ui.component.ArcLoadingView;

public class LightResultFinishListener implements ArcLoadingView.AnimationEndListener {
    public final UploadCallbackCfa parent;
    public final GetFaceCompareResultLightCfa.GetResultReflectModeResponse response;

    public LightResultFinishListener(UploadCallbackCfa parent, GetFaceCompareResultLightCfa.GetResultReflectModeResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onFinish() {
        // retryOnFail is read from the parent at finish time, not at construction.
        ResultDispatcher.finishWithCfaResult(parent.fragment, response, parent.retryOnFail);
    }
}
