/*
 * Turns the outcome of a device-risk request into a single WbTuringRiskResult for the listener of
 * the attached task. Failures and each kind of unsuccessful response get their own code and
 * message. Nothing is delivered when the task has no listener, and task must be set before any
 * callback arrives.
 */
package com.webank.mbank.turingfacedefend;

import com.webank.mbank.turingfacedefend.net.SendTuringDeviceToken;
import com.webank.mbank.turingfacedefend.net.model.result.TuringDeviceResult;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.mbank.wehttp2.BaseCallback;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

class RiskCallback extends BaseCallback<SendTuringDeviceToken.GetDeviceRiskResponse> {
    PendingRisk task;
    /**
     * Passed as the second id of every result, next to the SDK's riskId.
     */
    String riskId;

    @Override
    public void onFailed(WeReq request, WeReq.ErrType errType, int code, String msg, IOException ex) {
        WLogger.d("WBTuringDefenderSdk", "onFailed code=" + code + " msg=" + msg);
        if (task.listener != null) {
            WbTuringRiskResult result = new WbTuringRiskResult(task.sdk.riskId,
                    riskId);
            result.setCode(String.valueOf(code));
            result.setMsg("onfail:" + msg);
            task.listener.onResult(result);
        }
    }

    @Override
    public void onSuccess(WeReq request, SendTuringDeviceToken.GetDeviceRiskResponse response) {
        new WbTuringRiskResult(task.sdk.riskId,
                null);
        // Success needs code "0" and then ret "0". For example, code "0" with ret "3" delivers
        // code "3" and the message "ret!=0", and still carries riskTag.
        if (response != null) {
            String code = response.code;
            if ("0".equals(code)) {
                TuringDeviceResult toolResult = response.result;
                if (toolResult != null) {
                    if ("0".equals(toolResult.ret)) {
                        if (task.listener != null) {
                            WbTuringRiskResult successResult = new WbTuringRiskResult(task.sdk.riskId,
                                    riskId);
                            successResult.setRiskTag(toolResult.riskTag);
                            successResult.setCode("0");
                            successResult.setMsg("success");
                            task.listener.onResult(successResult);
                        }
                    } else {
                        if (task.listener != null) {
                            WbTuringRiskResult retResult = new WbTuringRiskResult(task.sdk.riskId,
                                    riskId);
                            retResult.setRiskTag(toolResult.riskTag);
                            retResult.setCode(toolResult.ret);
                            retResult.setMsg("ret!=0");
                            task.listener.onResult(retResult);
                        }
                    }
                } else {
                    // Code "0" without a result object reports the response code with the message
                    // "result=null".
                    if (task.listener != null) {
                        WbTuringRiskResult nullResult = new WbTuringRiskResult(task.sdk.riskId,
                                riskId);
                        nullResult.setCode(code);
                        nullResult.setMsg("result=null");
                        task.listener.onResult(nullResult);
                    }
                }
            } else {
                // Any code other than "0" is passed through unchanged as the result code.
                if (task.listener != null) {
                    WbTuringRiskResult codeResult = new WbTuringRiskResult(task.sdk.riskId,
                            riskId);
                    codeResult.setCode(code);
                    codeResult.setMsg("code!=0");
                    task.listener.onResult(codeResult);
                }
            }
        } else {
            // A null parsed response is reported as code "-2".
            if (task.listener != null) {
                WbTuringRiskResult emptyResult = new WbTuringRiskResult(task.sdk.riskId, riskId);
                emptyResult.setCode("-2");
                emptyResult.setMsg("respondse null");
                task.listener.onResult(emptyResult);
            }
        }
    }
}
