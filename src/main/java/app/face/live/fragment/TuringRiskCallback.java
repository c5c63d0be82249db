/*
 * Keeps the risk id on the verify SDK singleton. onRequestStart stores the id as soon as the
 * device-risk request begins. onResult overwrites it with the result's id and logs the result's
 * text as a "cam_device_risk" analytics event. The back-key listeners copy this id into the cancel
 * result they report.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.normal.tools.WLogger;

import java.util.Properties;

public class TuringRiskCallback implements WBTuringDefenderSdk.DeviceCallback {
	
	public TuringRiskCallback(FaceLiveFragment fragment) {}

	@Override
	public void onResult(WbTuringRiskResult wbTuringRiskResult) {
		WLogger.d("FaceLiveFragment", "GetCameraDeviceRiskCallback wbriskId result=" + wbTuringRiskResult.toString());
		WbFaceVerifySdk.getInstance().setRiskId(wbTuringRiskResult.getRiskId());
		Properties properties = new Properties();
		properties.put("result", wbTuringRiskResult.toString());
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(null, "turingsdk", "cam_device_risk", properties);
	}

	@Override
	public void onRequestStart(String riskId) {
		WLogger.d("FaceLiveFragment", "startRequest riskId=" + riskId);
		WbFaceVerifySdk.getInstance().setRiskId(riskId);
	}
}
