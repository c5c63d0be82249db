/*
 * Performs the same upload as the Cfa variant: an optional flash video and an optional app video
 * go as multipart file parts in a POST to h5Url, followed by text fields and the FlashReq
 * serialized to JSON. The reply reaches the callback as GetResultReflectModeResponse. Which
 * identity fields are sent is decided at call time by the global WbFaceVerifyConfig singleton. The
 * same RequestParam can therefore produce different forms depending on the configured face type
 * mode.
 */
package com.webank.mbank.facelight.net;

import app.face.AnalyticsHolder;

import android.text.TextUtils;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.net.model.request.actlight.FlashReq;
import okhttp3.MediaType;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.Serializable;

public class GetFaceCompareResultLightHj {

    private static final String TAG = "GetFaceCompareResultLightHj";

    public static void requestExec(WeOkHttp okHttp, String h5Url, RequestParam param,
            String appVideo, String ytVideo, WeReq.Callback<GetResultReflectModeResponse> resultCallback) {
        BodyReq bodyReq = okHttp.post(h5Url).formData();
        if (!TextUtils.isEmpty(ytVideo)) {
            WLogger.d(TAG, "has ytVideo!");
            File file = new File(ytVideo);
            bodyReq.addPart("flashVideoFile", "flashVideoFile.mp4",
                    file, null);
            AnalyticsHolder.getInstance().service.trackCustomKVEvent(null, "yt_file_size",
                    "yt fileSize=" + file.length(), null);
        } else {
            WLogger.d(TAG, "null ytVideo!");
        }
        if (!TextUtils.isEmpty(appVideo)) {
            WLogger.d(TAG, "has Video!");
            bodyReq.addPart("videoFile", "videoFile.mp4",
                    new File(appVideo), null);
        } else {
            WLogger.e(TAG, "null video");
        }
        // In WLD mode the user is identified by faceId, and the form always carries productCode
        // and withoutEcifNo. In any other mode ecifNo is sent instead, and productCode only when
        // isHj_fr() is true.
        if (WbFaceVerifyConfig.FACETYPEMODE.WLD == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            bodyReq.addPart("faceId", param.faceId, (MediaType) null);
            bodyReq.addPart("productCode", param.productCode, (MediaType) null);
            // The boolean is sent as the text "true" or "false" via String.valueOf.
            bodyReq.addPart("withoutEcifNo", String.valueOf(param.withoutEcifNo), (MediaType) null);
        } else {
            bodyReq.addPart("ecifNo", param.ecifNo, (MediaType) null);
            if (WbFaceVerifyConfig.getInstance().isHj_fr()) {
                bodyReq.addPart("productCode", param.productCode, (MediaType) null);
            }
        }
        // bizScene, riskId and requestBody are sent in every mode.
        bodyReq.addPart("bizScene", param.bizScene, (MediaType) null);
        bodyReq.addPart("riskId", param.riskId, (MediaType) null);
        WLogger.d(TAG, "request end riskId=" + param.riskId);
        String json = new WeJson().toJson(param.requestBody);
        WLogger.d(TAG, "json=" + json);
        bodyReq.addPart("requestBody", json, (MediaType) null);
        bodyReq.execute(resultCallback);
    }

    public static class GetResultReflectModeResponse extends BaseResponse<Result> {

    }


    static public class Result implements Serializable {
        /**
         * Unlike the Cfa Result, checkResult, highFaceRate and activeRate are ints here, so this
         * class expects numeric JSON values for them.
         */
        public int checkResult;
        public String checkMsg;
        public String bizSeqNo;
        public String faceId;
        public String faceRateCode;

        /**
         * 人脸对比结果
         */
        public int highFaceRate;

        /**
         * 活体检测结果
         */
        public int activeRate;

        public String faceArea;
        public String faceTime;
    }

    /**
     * Not every field is used by each request: faceId and withoutEcifNo are sent only in WLD mode,
     * and ecifNo only outside it.
     */
    static public class RequestParam {
        public String riskId;
        public String faceId;
        public String ecifNo;
        public String productCode;
        public String bizScene;
        public boolean withoutEcifNo;

        public FlashReq requestBody;
    }
}
