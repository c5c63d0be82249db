/*
 * Write-only holder of the compare fields that go into the encrypted part. It has setters but no
 * getters, so its values are read only through serialization or toString.
 */
package com.webank.mbank.facelight.net.model;

/** The encrypted part of the compare request (JSON keys are the field names). */
public class EncryptCompareRequestParam {
    private String flashReqStr;
    private String faceId;
    private String bizScene;
    private String ecifNo;
    private String productCode;
    /**
     * A primitive, so it is false whenever the setter is never called.
     */
    private boolean withoutEcifNo;
    private String videoMd5;

    public void setFlashReqStr(String flashReqStr) {
        this.flashReqStr = flashReqStr;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setBizScene(String bizScene) {
        this.bizScene = bizScene;
    }

    public void setEcifNo(String ecifNo) {
        this.ecifNo = ecifNo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setWithoutEcifNo(boolean withoutEcifNo) {
        this.withoutEcifNo = withoutEcifNo;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    @Override
    public String toString() {
        // Every field is printed except flashReqStr, which appears only as its length, 0 when
        // null; a 1200-character string prints as "flashReqStr=1200 chars".
        return "EncryptCompareRequestParam{faceId=" + faceId + ", bizScene=" + bizScene + ", ecifNo=" + ecifNo
                + ", productCode=" + productCode + ", withoutEcifNo=" + withoutEcifNo + ", videoMd5=" + videoMd5
                + ", flashReqStr=" + (flashReqStr == null ? 0 : flashReqStr.length()) + " chars}";
    }
}
