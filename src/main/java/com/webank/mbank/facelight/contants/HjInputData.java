/*
 * Extends the shared input data with ecifNo and an optional faceId. A private productCode is set
 * only through its setter. The two constructors differ only in whether faceId is supplied, and
 * both pass the remaining arguments to the superclass in the same order.
 */
package com.webank.mbank.facelight.contants;

public class HjInputData extends WbFaceVerifyInputData{

     public String ecifNo;
     public String faceId;

     private String productCode;
    /**
     * This constructor takes 14 Strings and the other takes 15. Overload choice depends only on
     * the argument count, so a 15-argument call must place faceId third, between ecifNo and
     * scenes.
     */
    public HjInputData(String keyLicence, String ecifNo, String scenes, String titleTip, String detailTip, String lightScore, String faceAreaMax, String faceAreaMin, String faceYawMax, String faceYawMin, String facePitchMax, String facePitchMin, String faceRollMax, String faceRollMin) {
        super(keyLicence, scenes, titleTip, detailTip, lightScore, faceAreaMax, faceAreaMin, faceYawMax, faceYawMin, facePitchMax, facePitchMin, faceRollMax, faceRollMin);
        this.ecifNo=ecifNo;
        // Sets the same null a field already defaults to, which makes it clear that this overload
        // has no faceId.
        this.faceId=null;
    }

    public HjInputData(String keyLicence, String ecifNo, String faceId, String scenes, String titleTip, String detailTip, String lightScore, String faceAreaMax, String faceAreaMin, String faceYawMax, String faceYawMin, String facePitchMax, String facePitchMin, String faceRollMax, String faceRollMin) {
        super(keyLicence, scenes, titleTip, detailTip, lightScore, faceAreaMax, faceAreaMin, faceYawMax, faceYawMin, facePitchMax, facePitchMin, faceRollMax, faceRollMin);
        this.ecifNo=ecifNo;
        this.faceId=faceId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        // faceId prints as 'null' when the first constructor was used. productCode is not printed.
        return "HjInputData{" +
                "keyLicence='" + keyLicence + '\'' +
                ", ecifNo='" + ecifNo + '\'' +
                ", faceId='" + faceId + '\'' +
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
