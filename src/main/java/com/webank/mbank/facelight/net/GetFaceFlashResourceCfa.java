/*
 * Asks the server for flash resources with one POST whose body is the RequestParam serialized to
 * JSON. It delivers the reply, with its fields held as strings in Result, to the callback.
 */
package com.webank.mbank.facelight.net;

import com.webank.mbank.facelight.net.model.request.actlight.SelectData;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;

public class GetFaceFlashResourceCfa {

    public static void requestExec(WeOkHttp okHttp, String h5Url, RequestParam param,
            WeReq.Callback<GetFlashResourceResponse> resultCallback) {
        BodyReq bodyReq = okHttp.post(h5Url).bodyJson(param);
        bodyReq.execute(resultCallback);
    }

    public static class GetFlashResourceResponse extends BaseResponse<Result> {

    }

    static public class Result implements Serializable {
        public String liveSequences;
        public String colorData;
        public String liveSelectData;
        public String activeType;
    }

    static public class RequestParam {
        public String reqTime;
        public String deviceId;
        public String authToken;
        public String webankToken;
        public String bizScene;
        public String version;

        /**
         * Every new RequestParam starts with a SelectData built from 35.0F, so the selection data
         * is present in the JSON body unless a caller replaces it.
         */
        public SelectData liveSelectData = new SelectData(35.0F);
    }
}
