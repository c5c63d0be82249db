/*
 * Handles the back key on the upload page by asking the user to confirm giving up. The dialog is
 * stored on the dispatcher, so at most one exists at a time. Confirming reports a user-cancel
 * result and finishes the page. Rejecting dismisses the dialog and clears the field, so a later
 * press can open a new one.
 */
package app.face.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.face.AnalyticsHolder;
import app.face.ui.dialog.PermissionConfirmDialog;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;

public class UploadBackKeyListener implements View.OnKeyListener {
	
	public final ResultDispatcher uploadFragment;
	
	public UploadBackKeyListener(ResultDispatcher uploadFragment) {
		this.uploadFragment = uploadFragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of the back key is handled; every other event returns false and passes
		// on.
		if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		ResultDispatcher uploadFragment = this.uploadFragment;

		// While a dialog is stored, further back presses are consumed and do nothing.
		if (uploadFragment.quitDialog != null) {
			return true;
		}

		// Without an activity no dialog can be built, but the press is still consumed.
		if (uploadFragment.getActivity() == null) {
			return true;
		}

		uploadFragment.quitDialog = new PermissionConfirmDialog(uploadFragment.getActivity());
		uploadFragment.quitDialog.tip = uploadFragment.getActivity().getString(R.string.wb_face_giveup_verify_tips);
		uploadFragment.quitDialog.yesText = uploadFragment.getActivity().getString(R.string.wb_face_light_sure);
		uploadFragment.quitDialog.noText = uploadFragment.getActivity().getString(R.string.wb_face_light_cancle);
		uploadFragment.quitDialog.listener = new PermissionConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onRequestConfirmed() {
				if (uploadFragment.mSdk.getWbFaceActionEventAnalysisListener() != null) {
					uploadFragment.mSdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadBack", null);
				}
				AnalyticsHolder.getInstance();
				AnalyticsHolder.service.trackCustomKVEvent(uploadFragment.getActivity(), "uploadpage_exit_self", "手机返回键", null);

				uploadFragment.mSdk.setIsFinishedVerify(true);
				//返回取消的结果
				if (uploadFragment.mSdk.getWbFaceVerifyResultListener() != null) {
					WbFaceVerifyResult result = new WbFaceVerifyResult();
					result.setIsPass(false);
					result.setIsFinishedGuide(uploadFragment.mSdk.isFinishedGuide());
					WbFaceVerifyError error = new WbFaceVerifyError();
					error.setDomain("WBFaceErrorDomainNativeProcess");
					error.setCode(21000);
					error.setDesc("用户取消");
					error.setReason("手机返回键：用户上传时取消");
					result.setError(error);
					result.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
					// Unlike the live page's back handler, no end time is stamped here. The report
					// carries whatever end time the SDK singleton already holds.
					result.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
					result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
					uploadFragment.mSdk.getWbFaceVerifyResultListener().onFinish(result);
				}

				// The dialog is dismissed and the field cleared before finishPage, so the
				// dispatcher no longer holds it.
				if (uploadFragment.quitDialog != null) {
					uploadFragment.quitDialog.dismiss();
					uploadFragment.quitDialog = null;
				}
				uploadFragment.finishPage();
			}

			@Override
			public void onPermissionRejected() {
				uploadFragment.quitDialog.dismiss();
				uploadFragment.quitDialog = null;
			}
		};
		// The dialog is shown only while the activity is attached and not finishing.
		if(uploadFragment.getActivity() != null && !uploadFragment.getActivity().isFinishing()){
			uploadFragment.quitDialog.show();
		}

		return true;
	}
}
