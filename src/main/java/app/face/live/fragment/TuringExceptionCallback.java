/*
 * Reports risk-defender SDK errors as a "turingsdk" / "exception" analytics event carrying the
 * risk id and the throwable's message.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.normal.tools.WLogger;

import java.util.Properties;

public class TuringExceptionCallback implements WBTuringDefenderSdk.ErrorCallback {

	public TuringExceptionCallback(FaceLiveFragment fragment) {}

	@Override
	public void onError(String wbriskId, Throwable throwable) {
		WLogger.d("FaceLiveFragment", "showException wbriskId");
		Properties properties = new Properties();
		properties.put("riskId", wbriskId);
		// Properties is a Hashtable and rejects null values. A missing throwable or message is
		// therefore sent as the text "null".
		properties.put("throwable", throwable == null || throwable.getMessage() == null ? "null" : throwable.getMessage());
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(null, "turingsdk", "exception", properties);
	}

}
