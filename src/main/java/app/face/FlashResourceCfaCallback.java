package app.face;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.webank.mbank.facelight.net.GetFaceFlashResourceCfa;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * Any gap ends verification with error 31000 in the server domain: a null response, a null code, a
 * code other than "0", empty liveSequences, or data missing that a sequence needs. Only a complete
 * resource opens FaceVerifyActivity.
 */
public class FlashResourceCfaCallback implements WeReq.Callback<GetFaceFlashResourceCfa.GetFlashResourceResponse> {

    public final WbFaceVerifySdk sdk;
    public final Context context;

    public FlashResourceCfaCallback(WbFaceVerifySdk sdk,Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void onStart(WeReq request) {

    }

    @Override
    public void onSuccess(WeReq request, GetFaceFlashResourceCfa.GetFlashResourceResponse resp) {

        if (resp == null) {
            WbFaceVerifySdk.
                    notifyFinishWithError(sdk,
                            "WBFaceErrorDomainResourceServer",
                            31000,
                            "获取资源失败，请稍后重试",
                            "baseResponse is null!");
            return;
        }

        if (resp.code == null) {
            WbFaceVerifySdk.
                    notifyFinishWithError(sdk,
                            "WBFaceErrorDomainResourceServer",
                            31000,
                            "获取资源失败，请稍后重试",
                            "baseResponse code is null!");
            return;
        }



        // Success is only the string code "0". Any other value is reported as a server error.
        if ("0".equals(resp.code)) {
            GetFaceFlashResourceCfa.Result data = resp.result;

            if (data != null && !TextUtils.isEmpty(data.liveSequences)) {
                // Set before the checks below, so it stays on the sdk even if activeType or
                // colorData is missing.
                sdk.liveSequences = data.liveSequences;

                // A substring test: containing "2" requires activeType, and containing "3"
                // requires colorData. Both can apply at once.
                if (sdk.liveSequences.contains("2")) {
                    if (TextUtils.isEmpty(data.activeType)) {
                        WbFaceVerifySdk.
                                notifyFinishWithError(sdk,
                                        "WBFaceErrorDomainResourceServer",
                                        31000,
                                        "获取资源失败，请稍后重试",
                                        "activeType is null!");
                        return;
                    }
                    sdk.activityTypes = data.activeType;
                }
                if (sdk.liveSequences.contains("3")) {
                    if (TextUtils.isEmpty(data.colorData)) {
                        WbFaceVerifySdk.
                                notifyFinishWithError(sdk,
                                        "WBFaceErrorDomainResourceServer",
                                        31000,
                                        "获取资源失败，请稍后重试",
                                        "colorData is null!");
                        return;
                    }
                    sdk.colorData = data.colorData;
                }

                WLogger.d("WbCloudFaceVerifySdk", "拉取资源成功");
                Intent intent = new Intent();
                intent.setClass(context, FaceVerifyActivity.class);
                context.startActivity(intent);

            }
            else{

                WbFaceVerifySdk.
                        notifyFinishWithError(sdk,
                                "WBFaceErrorDomainResourceServer",
                                31000,
                                "获取资源失败，请稍后重试",
                                "liveSequences is null!");

            }


        }
        else{
            // The server code and message are used as both the user-facing text and the detail.
            String error = resp.code + "," + resp.msg;
            WbFaceVerifySdk.notifyFinishWithError(sdk,
                    "WBFaceErrorDomainResourceServer",
                    31000,
                    error,
                    error);
        }
    }

    @Override
    public void onFailed(WeReq request, WeReq.ErrType errType, int code, String msg, IOException e) {
        WLogger.e("WbCloudFaceVerifySdk",
                "GetFaceFlashResourceCfa failed! type=" + errType + ",code=" + code + ",msg=" + msg);
        // Uses the transport error code instead of 31000 and the network domain, so callers can
        // tell it apart from server errors.
        String error = errType + "," + code + "," + msg;
        WbFaceVerifySdk.
                notifyFinishWithError(sdk,
                        "WBFaceErrorDomainResourceNetwork",
                        code,
                        "获取资源失败，请稍后重试",
                        error);
    }

    @Override
    public void onFinish() {

    }
}
