/*
 * Receives the camera-flow risk result from the risk-defender SDK and logs it. It then sends the
 * result's text form as the "result" property of a "turingsdk" / "cam_flow_risk" analytics event.
 * The constructor's fragment argument is not stored, and the callback touches no fragment state.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.normal.tools.WLogger;

import java.util.Properties;

public class FlowRiskCallback implements WBTuringDefenderSdk.CompleteCallback {

	public FlowRiskCallback(FaceLiveFragment fragment) {}

	@Override
	public void onComplete(WbTuringRiskResult wbTuringRiskResult) {
		WLogger.d("FaceLiveFragment", "GetCameraFlowRiskCallback wbriskId result=" + wbTuringRiskResult.toString());
		Properties properties = new Properties();
		properties.put("result", wbTuringRiskResult.toString());
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(null, "turingsdk", "cam_flow_risk", properties);
	}

}
