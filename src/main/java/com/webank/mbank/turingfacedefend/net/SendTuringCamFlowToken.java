/*
 * Builds the same four-field request as the camera device call, serializes it to JSON and posts it
 * without waiting. The reply is parsed into GetCamFlowRiskResponse for the caller's callback. Only
 * the response type differs from the device variant, and its nested result carries just ret and
 * riskTag.
 */
package com.webank.mbank.turingfacedefend.net;

import com.webank.mbank.turingfacedefend.net.model.request.TuringCamRequestParam;
import com.webank.mbank.turingfacedefend.net.model.result.TuringCamFlowResult;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;

import java.io.Serializable;

public class SendTuringCamFlowToken {

    private static final String TAG = SendTuringCamFlowToken.class.getName();

    /**
     * Each argument is copied unchanged into TuringCamRequestParam, so WeJson emits it under the
     * matching field name. The method does no checking of its arguments.
     */
    public static void requestExec(WeOkHttp weOk, String url, String req, String riskId, String productCode, String bizScene, WeReq.Callback<GetCamFlowRiskResponse> callback) {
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
     * Implements Serializable, as does its TuringCamFlowResult field, so the whole parsed reply
     * can be serialized together.
     */
    public static class GetCamFlowRiskResponse implements Serializable {
        public String bizSeqNo;
        public String code;
        public String msg;
        public TuringCamFlowResult result;

        /**
         * The nested result is rendered through TuringCamFlowResult.toString, so status and risk
         * fields end up on a single line.
         */
        @Override
        public String toString() {
            // A null result is printed as "null".
            return new StringBuffer("GetFaceCompareTypeResponse{")
                    .append("code='").append(code).append('\'')
                    .append(", msg='").append(msg).append('\'')
                    .append(", bizSeqNo='").append(bizSeqNo).append('\'')
                    .append(", result=").append(result)
                    .append('}')
                    .toString();
        }
    }
}
