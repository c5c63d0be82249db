/*
 * Handles the hardware back key during live detection by ending verification as a user cancel. It
 * records an analytics action that depends on whether a live face was ever seen and marks the SDK
 * finished. If a result listener is set, it hands that listener a failed result, then leaves the
 * page.
 */
package app.face.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.face.AnalyticsHolder;
import app.face.SystemUtils;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.normal.tools.WLogger;

public class FaceLiveBackKeyListener implements View.OnKeyListener {

	public final FaceLiveFragment fragment;

	public FaceLiveBackKeyListener(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of the back key is handled, so one press (down then up) acts once.
		// Returning false for every other event lets other listeners and the default key handling
		// see it.
		if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		FaceLiveFragment fragment = this.fragment;

		if (fragment.verifySdk.isEverFace()) {//存在活体
			if (fragment.verifySdk.getWbFaceActionEventAnalysisListener() != null) {
				fragment.verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("ClickBack_EverOk", null);
			}

		} else {//不存在活体
			if (fragment.verifySdk.getWbFaceActionEventAnalysisListener() != null) {
				fragment.verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("ClickBack_NeverBlue", null);
			}
		}
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "velnedex_exit_self", "手机返回键", null);
		fragment.verifySdk.setIsFinishedVerify(true);
		//返回取消的结果

		if (fragment.verifySdk.getWbFaceVerifyResultListener() != null) {
			WbFaceVerifyResult result = new WbFaceVerifyResult();
			result.setIsPass(false);
			result.setIsFinishedGuide(fragment.verifySdk.isFinishedGuide());
			WbFaceVerifyError error = new WbFaceVerifyError();
			error.setDomain("WBFaceErrorDomainNativeProcess");
			error.setCode(21000);
			error.setDesc("用户取消");
			error.setReason("手机返回键：用户验证中取消");
			result.setError(error);
			// The end time is stamped now and stored on the SDK singleton, then read back from it.
			// So both reported times come from that singleton.
			result.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
			String end_time = SystemUtils.currentTimestamp();
			WLogger.d("FaceLiveFragment", "end_face_time=" + end_time);
			WbFaceVerifySdk.getInstance().setFace_end_time(end_time);
			result.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
			result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
			fragment.verifySdk.getWbFaceVerifyResultListener().onFinish(result);
		}
		fragment.exitPage();
		// Returning true consumes the event, so the default back handling does not also run after
		// exitPage.
		return true;
	}
}
