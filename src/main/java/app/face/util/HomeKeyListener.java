/*
 * Ends face verification as a user cancel when Home is pressed. It logs an exit event chosen by
 * the current status, sets the status to 8 and marks the SDK finished. It reports an action event
 * and, if a result listener is set, a failed result with code 21000. It then saves the SDK's
 * silence flag and finishes the activity. onHomePressed dereferences all three constructor
 * arguments without null checks.
 */
package app.face.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.face.AnalyticsHolder;
import app.face.SystemUtils;
import app.face.ui.dialog.HomeKeyWatcher;

import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.process.FaceVerifyStatus;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.normal.tools.WLogger;

public class HomeKeyListener implements HomeKeyWatcher.HomeKeyCallback {

    public static final String TAG = "e";
    public WbFaceVerifySdk verifySdk;
    public Activity act;
    public FaceVerifyStatus mStatus;

    public HomeKeyListener(WbFaceVerifySdk verifySdk, Activity act, FaceVerifyStatus status) {
        this.verifySdk = verifySdk;
        this.act = act;
        this.mStatus = status;
    }

    @Override
    public void onHomePressed() {
        WLogger.e(TAG, "onHomePressed");
        // The exit event name depends on whether curStatus equals 5. Both events use the same
        // description text.
        if (mStatus.curStatus == 5) {
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(act, "uploadpage_exit_self", "点击home键返回", null);
        } else {
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(act, "velnedex_exit_self", "点击home键返回", null);
        }
        // The status and the finished flag are updated before any listener is called.
        mStatus.setCurStatus(8);
        verifySdk.setIsFinishedVerify(true);
        // The action event name depends on isEverFace(). Either way, the event is sent only when
        // an action listener is registered.
        if (verifySdk.isEverFace()) {
            if (verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("ClickBack_EverOk", null);
            }
        } else {
            if (verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("ClickBack_NeverBlue", null);
            }
        }
        if (verifySdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsPass(false);
            result.setIsFinishedGuide(verifySdk.isFinishedGuide());
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode(21000);
            error.setDesc("用户取消");
            error.setReason("手机home键：用户验证中取消");

            result.setError(error);

            // The start time and risk id come from the SDK singleton, not from the verifySdk
            // field.
            result.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
            result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());

            // An end time is stamped, stored on the singleton and copied into the result only when
            // a start time was recorded. Otherwise the result carries no end time.
            if (WbFaceVerifySdk.getInstance().getFace_start_time() != null) {
                String end_face_time = SystemUtils.currentTimestamp();
                WLogger.d(TAG, "end_face_time=" + end_face_time);
                WbFaceVerifySdk.getInstance().setFace_end_time(end_face_time);
                result.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
            }

            verifySdk.getWbFaceVerifyResultListener().onFinish(result);
        }
        // commit() writes synchronously, so the flag is stored before the activity finishes.
        SharedPreferences sharedPreferences = act.getSharedPreferences("WbLightFaceVerifyFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        WLogger.d(TAG, "保存的sp silence=" + verifySdk.isSilence());
        edit.putBoolean("WbLightSilenceMode", verifySdk.isSilence());
        edit.commit();
        // Finishing comes last, so the listeners and the preference write run while the activity
        // is still alive.
        act.finish();
    }

    @Override
    public void onHomeLongPressed() {
        WLogger.d(TAG, "onHomeLongPressed");
    }
}
