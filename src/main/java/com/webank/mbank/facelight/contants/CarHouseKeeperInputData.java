/*
 * Extends the shared input data with a name and an ID number. The constructor hands the licence
 * key, scene, tips and face thresholds to the superclass and keeps the two extra fields itself.
 */
package com.webank.mbank.facelight.contants;

public class CarHouseKeeperInputData extends WbFaceVerifyInputData {
    public String name;
    public String idNo;

    /**
     * The argument order differs from the superclass: name and idNo come right after keyLicence,
     * and the rest follow in superclass order. All arguments are Strings, so swapping two of them
     * still compiles.
     */
    public CarHouseKeeperInputData(String keyLicence, String name, String idNo, String scenes, String titleTip, String detailTip, String lightScore, String faceAreaMax, String faceAreaMin, String faceYawMax, String faceYawMin, String facePitchMax, String facePitchMin, String faceRollMax, String faceRollMin) {
        super(keyLicence, scenes, titleTip, detailTip, lightScore, faceAreaMax, faceAreaMin, faceYawMax, faceYawMin, facePitchMax, facePitchMin, faceRollMax, faceRollMin);
        this.name = name;
        this.idNo = idNo;
    }

    @Override
    public String toString() {
        // The printed label reads HjInputData, so log lines from this class and from HjInputData
        // begin alike.
        return "HjInputData{" +
                "keyLicence='" + keyLicence + '\'' +
                ", name='" + name + '\'' +
                ", idNo='" + idNo + '\'' +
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
