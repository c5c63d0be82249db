/*
 * Extends the shared input data with request time, user and device ids, two tokens and a version,
 * all set by the constructor. productCode is separate: it is private, stays null until
 * setProductCode is called, and is left out of toString.
 */
package com.webank.mbank.facelight.contants;

public class CfaInputData extends WbFaceVerifyInputData {
    public String reqTime;
    public String userId;
    public String deviceId;
    public String authToken;
    public String webankToken;
    public String version;
    /**
     * Unlike the other fields, this one is reachable only through its getter and setter. No
     * constructor sets it.
     */
    private String productCode;

    /**
     * keyLicence comes first, then the six fields of this class, then the remaining superclass
     * arguments in their usual order. All nineteen parameters are Strings, so a misplaced argument
     * is not caught when compiling.
     */
    public CfaInputData(String keyLicence, String reqTime, String userId, String deviceId, String authToken, String webankToken, String version, String scenes, String titleTip, String detailTip, String lightScore, String faceAreaMax, String faceAreaMin, String faceYawMax, String faceYawMin, String facePitchMax, String facePitchMin, String faceRollMax, String faceRollMin) {
        super(keyLicence, scenes, titleTip, detailTip, lightScore, faceAreaMax, faceAreaMin, faceYawMax, faceYawMin, facePitchMax, facePitchMin, faceRollMax, faceRollMin);
        this.reqTime = reqTime;
        this.userId = userId;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.webankToken = webankToken;
        this.version = version;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        // The output is labelled HjInputData and lists every field except productCode.
        return "HjInputData{" +
                "keyLicence='" + keyLicence + '\'' +
                ", reqTime='" + reqTime + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", authToken='" + authToken + '\'' +
                ", webankToken='" + webankToken + '\'' +
                ", version='" + version + '\'' +
                ", scenes='" + scenes + '\'' +
                ", titleTip='" + titleTip + '\'' +
                ", detailTip='" + detailTip + '\'' +
                ", lightScore='" + lightScore + '\'' +
                ", faceAreaMax='" + faceAreaMax + '\'' +
                ", faceAreaMin='" + faceAreaMin + '\'' +
                ", faceYawMax='" + faceYawMax + '\'' +
                ", faceYawMin='" + faceYawMin + '\'' +
                ", facePitchMax='" + facePitchMax + '\'' +
                ", facePitchMin='" + facePitchMin + '\'' +
                ", faceRollMax='" + faceRollMax + '\'' +
                ", faceRollMin='" + faceRollMin + '\'' +
                '}';
    }
}
