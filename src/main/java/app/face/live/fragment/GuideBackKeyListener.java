/*
 * Handles the back key on the guide page as a user cancel. It reports the action to the optional
 * analysis listener, marks verification finished and the guide unfinished, and sends a failed
 * result with a cancel error to the optional result listener. It then closes the guide fragment
 * quietly. Each listener is checked for null, so either can be absent.
 */
package app.face.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.face.AnalyticsHolder;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;

public class GuideBackKeyListener implements View.OnKeyListener {
    public final HjGuideFragment guideFragment;

    public GuideBackKeyListener(HjGuideFragment guideFragment) {
        this.guideFragment = guideFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of BACK is handled, so one press fires once rather than on both down and
        // up; other keys fall through by returning false.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsHolder.getInstance().service.trackCustomKVEvent(guideFragment.getActivity(),
                    "guidepage_exit_self", "手机返回键返回", null);
            if (guideFragment.verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                guideFragment.verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("GuideBack", null);
            }
            guideFragment.verifySdk.setIsFinishedGuide(false);
            guideFragment.verifySdk.setIsFinishedVerify(true);
            if (guideFragment.verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult builder = new WbFaceVerifyResult();
                builder.setIsPass(false);
                builder.setIsFinishedGuide(guideFragment.verifySdk.isFinishedGuide());
                WbFaceVerifyError error = new WbFaceVerifyError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode(21000);
                error.setDesc("用户取消");
                error.setReason("手机返回键：用户引导页取消");
                builder.setError(error);
                builder.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                guideFragment.verifySdk.getWbFaceVerifyResultListener().onFinish(builder);
            }
            // Closing happens after the result listener returns, so the caller sees the failure
            // before the page goes away; returning true consumes the key.
            HjGuideFragment.finishWithSilence(guideFragment);
            return true;
        }
        return false;
    }
}
