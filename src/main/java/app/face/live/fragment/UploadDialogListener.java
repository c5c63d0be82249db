/*
 * Handles the two buttons of the quit-confirmation dialog shown during upload. Rejecting only
 * closes the dialog. Confirming cancels the verification, reports a failed result to the
 * dispatcher's SDK listeners, and finishes the page. Both paths share the dispatcher's quitDialog
 * field, which they clear after dismissing it.
 */
package app.face.live.fragment;

import app.face.ui.dialog.PermissionConfirmDialog;
import app.face.AnalyticsHolder;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;

public class UploadDialogListener implements PermissionConfirmDialog.ConfirmDialogListener {
    public final ResultDispatcher uploadFragment;

    public UploadDialogListener(ResultDispatcher uploadFragment) {
        this.uploadFragment = uploadFragment;
    }


    /**
     * This dismisses without a null check, so it expects quitDialog to still be set when the
     * reject button fires; nulling it lets a later dialog be created fresh.
     */
    @Override
    public void onPermissionRejected() {
        uploadFragment.quitDialog.dismiss();
        uploadFragment.quitDialog = null;
    }

    @Override
    public void onRequestConfirmed() {
        if (uploadFragment.mSdk.getWbFaceActionEventAnalysisListener() != null) {
            uploadFragment.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadBack", null);
        }
        AnalyticsHolder.getInstance().service.trackCustomKVEvent(uploadFragment.getActivity(),
                "uploadpage_exit_self", "点击退出按钮", null);
        // Marking verification finished comes before the result callback, so any code the listener
        // triggers sees the finished flag already set.
        uploadFragment.mSdk.setIsFinishedVerify(true);
        if (uploadFragment.mSdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult builder = new WbFaceVerifyResult();
            builder.setIsPass(false);
            builder.setIsFinishedGuide(uploadFragment.mSdk.isFinishedGuide());
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode(21000);
            error.setDesc("用户取消");
            error.setReason("点击退出按钮：用户上传时取消");
            builder.setError(error);
            // Unlike the guide-page cancel, this result also carries the face start and end times
            // taken from the SDK singleton.
            builder.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
            builder.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
            builder.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
            uploadFragment.mSdk.getWbFaceVerifyResultListener().onFinish(builder);
        }
        // The listener callback above may already have closed and cleared the dialog, hence the
        // null check before dismissing.
        if (null != uploadFragment.quitDialog) {
            uploadFragment.quitDialog.dismiss();
            uploadFragment.quitDialog = null;
        }

        uploadFragment.finishPage();
    }

}
