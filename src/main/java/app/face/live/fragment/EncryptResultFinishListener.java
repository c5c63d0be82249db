package app.face.live.fragment;

import com.webank.mbank.facelight.net.GetFaceCompareResultEncryptMode;
import com.webank.mbank.facelight.ui.widget.ArcLoadingView;

public class EncryptResultFinishListener implements ArcLoadingView.b_2 {
   public final EncryptResultHolder parent;
   public final GetFaceCompareResultEncryptMode.GetResultReflectModeResponse response;

    public EncryptResultFinishListener(EncryptResultHolder parent, GetFaceCompareResultEncryptMode.GetResultReflectModeResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onFinish() {
        ResultDispatcher.finishWithCfaResult(parent.fragment, response, parent.retryOnFail);
    }
}
