package app.face;

import android.content.Context;

import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.normal.tools.WLogger;

import java.util.Properties;

public class TuringInitCallback implements WBTuringDefenderSdk.InitCallback {

    public final WbFaceVerifySdk sdk;
    public final Context context;

    public TuringInitCallback(WbFaceVerifySdk sdk,Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void onResult(WbTuringRiskResult initResult) {
        WLogger.e("WbCloudFaceVerifySdk", "WBTuringDefenderSdk initResult " + initResult.toString());
        Properties properties = new Properties();
        properties.put("result",initResult.toString());
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(context,"turingsdk",
                "init",properties);

        sdk.riskId = initResult.getRiskId();

    }
}
