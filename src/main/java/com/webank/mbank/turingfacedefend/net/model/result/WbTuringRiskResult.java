/*
 * Mutable holder for a risk check outcome. It is created with riskId and token, then code, msg and
 * riskTag are filled through the setters.
 */
package com.webank.mbank.turingfacedefend.net.model.result;

public class WbTuringRiskResult {

    private String riskId;// 请求参数特征Id
    private String code;
    private String msg;
    private String riskTag;
    private String token;

    /**
     * code, msg and riskTag stay null until their setters run.
     */
    public WbTuringRiskResult(String riskId, String token) {
        this.riskId = riskId;
        this.token = token;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getRiskId() {
        return this.riskId;
    }

    public String getRiskTag() {
        return this.riskTag;
    }

    public String getToken() {
        return this.token;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public void setRiskTag(String riskTag) {
        this.riskTag = riskTag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * riskTag and token are left out of the printed form, so logs of this object show only riskId,
     * code and msg.
     */
    @Override
    public String toString() {
        return "WbTuringRiskResult{" +
                "riskId='" + riskId + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
