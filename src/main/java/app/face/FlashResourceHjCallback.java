package app.face;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.webank.mbank.facelight.net.GetFaceFlashResourceHj;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * Any gap ends verification with error 31000 in the server domain: a null response, a null code, a
 * code other than "0", empty liveSequences, or data missing that a sequence needs. Only a complete
 * resource starts FaceVerifyActivity.
 */
public class FlashResourceHjCallback implements WeReq.Callback<GetFaceFlashResourceHj.GetFlashResourceResponse> {

    public final WbFaceVerifySdk sdk;
    public final Context context;

    public FlashResourceHjCallback(WbFaceVerifySdk sdk,Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void onStart(WeReq request) {

    }

    @Override
    public void onSuccess(WeReq request, GetFaceFlashResourceHj.GetFlashResourceResponse resp) {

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



        // The code is compared as the string "0".
        if ("0".equals(resp.code)) {
            GetFaceFlashResourceHj.Result data = resp.result;

            if (data != null && !TextUtils.isEmpty(data.liveSequences)) {
                // Stored before the checks that depend on it, so it stays set even if a later
                // check fails.
                sdk.liveSequences = data.liveSequences;

                // This is a substring test: any sequence string containing "2" needs activeType,
                // and one containing "3" needs colorData.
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
            // A server error passes code and message as both the user text and the detail.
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
                "GetFaceFlashResourceHj failed! type=" + errType + ",code=" + code + ",msg=" + msg);
        // A network failure reports the transport code, not 31000, under the network domain.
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
