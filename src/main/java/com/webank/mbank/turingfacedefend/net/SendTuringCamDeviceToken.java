/*
 * Copies the camera risk request fields into a TuringCamRequestParam, serializes it to JSON with
 * WeJson and posts it without waiting. The server reply is mapped into GetCamRiskResponse and
 * delivered to the caller's callback.
 */
package com.webank.mbank.turingfacedefend.net;

import com.webank.mbank.turingfacedefend.net.model.request.TuringCamRequestParam;
import com.webank.mbank.turingfacedefend.net.model.result.TuringCamDeviceResult;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;

public class SendTuringCamDeviceToken {

    /**
     * Returns at once, and success or failure reaches the caller only through callback after this
     * method has returned.
     */
    public static void requestExec(WeOkHttp weOk, String url, String req,
                                   String riskId, String productCode, String bizScene, WeReq.Callback<GetCamRiskResponse> callback) {

        TuringCamRequestParam requestParam = new TuringCamRequestParam();
        requestParam.req = req;
        requestParam.riskId = riskId;
        requestParam.productCode = productCode;
        requestParam.bizScene = bizScene;
        String jsonStr = new WeJson().toJson(requestParam);

        weOk.post(url)
                .bodyJson(jsonStr)
                .execute(callback);
    }

    /**
     * The JSON reply is mapped into this type before the callback sees it. The result field holds
     * the nested TuringCamDeviceResult details.
     */
    public static class GetCamRiskResponse {
      public String bizSeqNo;
      public String code;
      public String msg;
      public TuringCamDeviceResult result;
    }
}
