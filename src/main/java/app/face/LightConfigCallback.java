package app.face;

import android.content.Context;
import android.os.Build;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.net.GetReflectFaceConfig;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * On fetch failure, falls back to the locally configured grey list. On success, marks the device
 * as grey-listed when its model is in the returned list.
 */
public class LightConfigCallback implements WeReq.Callback<GetReflectFaceConfig.GetLightFaceConfigResponse> {

    public final WbFaceVerifySdk sdk;
    public final Context context;

    public LightConfigCallback(WbFaceVerifySdk sdk,Context context) {
        this.sdk = sdk;
        this.context =context;
    }

    @Override
    public void onStart(WeReq request) {

    }

    @Override
    public void onFailed(WeReq request, WeReq.ErrType errType, int code, String msg, IOException e) {
        WLogger.d("WbCloudFaceVerifySdk", "拉取失败，use local list");
        sdk.greyList = WbFaceVerifyConfig.getInstance().inInGreyList();
        WLogger.d("WbCloudFaceVerifySdk", "isInGreyList =" + sdk.greyList);
        // "1" means the device is in the grey list. Only then is the event tracked.
        if("1".equals(sdk.greyList)){//命中灰度名单
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(context,
                    "isInGryList","localcdn=1",null);
        }
    }

    @Override
    public void onSuccess(WeReq request, GetReflectFaceConfig.GetLightFaceConfigResponse resp) {
            WLogger.d("WbCloudFaceVerifySdk", "拉取成功");
            if (resp != null && resp.androidLightControlList != null) {
                // Turns the list into quoted entries with spaces removed, for example "[AB 1, CD]"
                // becomes ["AB1","CD"]. The model is quoted the same way, so only a whole entry
                // matches, not part of one.
                String lightControlList = resp.androidLightControlList.toString();
                lightControlList = lightControlList.trim();
                WLogger.d("WbCloudFaceVerifySdk", "trim lightControlList =" + lightControlList);
                lightControlList = lightControlList.replace(" ", "");
                lightControlList = lightControlList.replace("[", "[\"");
                lightControlList = lightControlList.replace(",", "\",\"");
                lightControlList = lightControlList.replace("]", "\"]");
                final String model = "\"" + Build.MODEL.replace(" ", "") + "\"";
                //replace前 List格式为：[xxx xxxx,yyy,zzzzz],去掉空格formatted后 List格式为：["xxx","yyyy","zzzzz"]
                WLogger.d("WbCloudFaceVerifySdk", "after model=" + model);
                if (lightControlList.contains(model)){
                    // Only ever set to "1" here. If there is no match, the earlier value stays.
                    sdk.greyList = "1";
                    //只有要走闪光参数拉取成功灰度判断 发送埋点
                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(
                            context,
                            "isInGryList",
                            "netcdn=1",
                            null);
                }
                WLogger.d("WbCloudFaceVerifySdk", "isInGreyList =" + sdk.greyList);
            }

    }

    @Override
    public void onFinish() {

    }
}
