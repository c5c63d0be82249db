/*
 * Waits for the loading arc's animation to end, then passes the encrypted-mode compare result to
 * ResultDispatcher.finishWithEncryptResult with the upload callback's fragment.
 */
package app.face.live.fragment;

import com.webank.mbank.facelight.net.GetFaceCompareResultEncryptMode;
import com.webank.recordverify.ui.component.ArcLoadingView;

public class EncryptResultFinishListener implements ArcLoadingView.AnimationEndListener {
   public final UploadCallbackEncrypt parent;
   public final GetFaceCompareResultEncryptMode.GetResultReflectModeResponse response;

    public EncryptResultFinishListener(UploadCallbackEncrypt parent, GetFaceCompareResultEncryptMode.GetResultReflectModeResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onFinish() {
        // retryOnFail is read from the parent when the animation ends, not when this listener is
        // built.
        ResultDispatcher.finishWithEncryptResult(parent.fragment, response, parent.retryOnFail);
    }
}
