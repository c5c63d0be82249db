/*
 * Sends the device risk request without waiting. Its five string fields, one more (channel) than
 * the camera requests, are packed into TuringDeviceRequestParam and turned into JSON. The parsed
 * GetDeviceRiskResponse is handed to the callback.
 */
package com.webank.mbank.turingfacedefend.net;

import com.webank.mbank.turingfacedefend.net.model.request.TuringDeviceRequestParam;
import com.webank.mbank.turingfacedefend.net.model.result.TuringDeviceResult;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;

public class SendTuringDeviceToken {
    
    /**
     * Nothing is returned; the network or parse outcome reaches the caller only through callback.
     */
    public static void requestExec(WeOkHttp weOk, String url, String req,
                                   String riskId, String productCode, String bizScene, String channel, WeReq.Callback<GetDeviceRiskResponse> callback){

        TuringDeviceRequestParam requestParam = new TuringDeviceRequestParam();
        requestParam.req = req;
        requestParam.riskId = riskId;
        requestParam.productCode = productCode;
        requestParam.bizScene = bizScene;
        requestParam.channel = channel;
        String jsonStr = new WeJson().toJson(requestParam);

        weOk.post(url)
                .bodyJson(jsonStr)
                .execute(callback);
    }

    /**
     * The parsed response.
     */
    public static class GetDeviceRiskResponse {
      public String bizSeqNo;
      public String code;
      public String msg;
      /**
       * Nested device details, including openid, timestamp and extraInfo, parsed from the reply's
       * result object.
       */
      public TuringDeviceResult result;
    }
}
