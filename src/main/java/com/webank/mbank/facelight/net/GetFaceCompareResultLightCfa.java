/*
 * Uploads a face-verification attempt as one multipart form POST to h5Url and hands the server's
 * reply, parsed as GetResultReflectModeResponse wrapping Result, to the caller's callback.
 * requestExec adds up to two video files, then a fixed list of text fields copied from
 * RequestParam, and last the requestBody object serialized to JSON. The request is sent only after
 * every part has been added. Result and RequestParam are plain field holders, and their field
 * names match the form field names and JSON keys.
 */
package com.webank.mbank.facelight.net;

import app.face.AnalyticsHolder;

import android.text.TextUtils;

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

public class GetFaceCompareResultLightCfa {

    private static final String TAG = "GetFaceCompareResultLightCfa";

    public static void requestExec(WeOkHttp okHttp, String h5Url, RequestParam param,
            String appVideo, String ytVideo, WeReq.Callback<GetResultReflectModeResponse> resultCallback) {
        BodyReq bodyReq = okHttp.post(h5Url).formData();
        // The flash video part is optional: a null or empty path skips it and only logs, so the
        // request still goes out without that file.
        if (!TextUtils.isEmpty(ytVideo)) {
            WLogger.d(TAG, "has ytVideo!");
            File file = new File(ytVideo);
            bodyReq.addPart("flashVideoFile", "flashVideoFile.mp4",
                    file, null);

            // Reports the file's byte length to analytics; File.length() returns 0 when the path
            // does not exist, so a missing file shows as fileSize=0.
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
        // Text parts are added whatever their values; a null field in RequestParam is handed to
        // addPart unchanged.
        bodyReq.addPart("reqTime", param.reqTime, (MediaType) null);
        bodyReq.addPart("deviceId", param.deviceId, (MediaType) null);
        bodyReq.addPart("authToken", param.authToken, (MediaType) null);
        bodyReq.addPart("webankToken", param.webankToken, (MediaType) null);
        bodyReq.addPart("bizScene", param.bizScene, (MediaType) null);
        bodyReq.addPart("version", param.version, (MediaType) null);
        bodyReq.addPart("productCode", param.productCode, (MediaType) null);

        bodyReq.addPart("riskId", param.riskId, (MediaType) null);

        // The whole FlashReq object travels as a single JSON string in the requestBody form field
        // rather than as separate parts.
        String json = new WeJson().toJson(param.requestBody);
        WLogger.d(TAG, "json=" + json);
        bodyReq.addPart("requestBody", json, (MediaType) null);
        bodyReq.execute(resultCallback);
    }

    public static class GetResultReflectModeResponse extends BaseResponse<Result> {

    }


    static public class Result implements Serializable {
        public String checkResult;
        public String checkMsg;
        public String bizSeqNo;
        public String faceId;
        public String faceRateCode;

        /**
         * 人脸对比结果
         */
        public String highFaceRate;

        /**
         * 活体检测结果
         */
        public String activeRate;

        public String faceArea;
        public String respCode;
        public String respMsg;
    }

    static public class RequestParam {
        public String reqTime;
        public String deviceId;
        public String authToken;
        public String webankToken;
        public String bizScene;
        public String version;
        public String productCode;
        public String riskId;
        public FlashReq requestBody;
    }
}
