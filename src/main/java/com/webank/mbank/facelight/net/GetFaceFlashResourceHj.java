/*
 * Fetches flash resources like the Cfa variant, but identifies the user only by ecifNo. It sends
 * the version as a request parameter fixed at 1.0.0 instead of as a body field.
 */
package com.webank.mbank.facelight.net;

import com.webank.mbank.facelight.net.model.request.actlight.SelectData;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;

public class GetFaceFlashResourceHj {

    public static void requestExec(WeOkHttp okHttp, String h5Url, RequestParam param,
            WeReq.Callback<GetFlashResourceResponse> resultCallback) {
        // The version is fixed here, so callers cannot change it through RequestParam; the JSON
        // body carries only ecifNo and liveSelectData.
        BodyReq bodyReq = okHttp.post(h5Url).bodyJson(param).param("version", "1.0.0");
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
        public String ecifNo;
        public SelectData liveSelectData = new SelectData(35.0F);
    }
}
