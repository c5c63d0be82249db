/*
 * Base type for CarHouseKeeperInputData, CfaInputData and HjInputData. It holds the licence key,
 * scene, two tips, a light score and min/max face limits, all stored as Strings with no parsing or
 * range checks. Implementing Serializable lets a whole object, subclass fields included, be
 * written as one value.
 */
package com.webank.mbank.facelight.contants;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it.
 */
public class WbFaceVerifyInputData implements Serializable {

    public String keyLicence;

    public String scenes;

    public String titleTip;

    public String detailTip;

    public String lightScore;

    /**
     * Each limit is a Max/Min pair of strings for area, yaw, pitch and roll. The constructor
     * stores them as given, with no check that Min is not above Max.
     */
    public String faceAreaMax;

    public String faceAreaMin;

    public String faceYawMax;

    public String faceYawMin;

    public String facePitchMax;

    public String facePitchMin;

    public String faceRollMax;

    public String faceRollMin;

    /**
     * All three subclasses pass these thirteen Strings in this exact order, so reordering
     * parameters here means updating each subclass call.
     */
    public WbFaceVerifyInputData(String keyLicence, String scenes, String titleTip, String detailTip, String lightScore, String faceAreaMax, String faceAreaMin, String faceYawMax, String faceYawMin, String facePitchMax, String facePitchMin, String faceRollMax, String faceRollMin) {
        this.keyLicence = keyLicence;
        this.scenes = scenes;
        this.titleTip = titleTip;
        this.detailTip = detailTip;
        this.lightScore = lightScore;
        this.faceAreaMax = faceAreaMax;
        this.faceAreaMin = faceAreaMin;
        this.faceYawMax = faceYawMax;
        this.faceYawMin = faceYawMin;
        this.facePitchMax = facePitchMax;
        this.facePitchMin = facePitchMin;
        this.faceRollMax = faceRollMax;
        this.faceRollMin = faceRollMin;
    }


    @Override
    public String toString() {
        // Prints the thirteen base fields under the label FaceVerifyInputData. Each subclass
        // overrides this to add its own fields.
        return "FaceVerifyInputData{" +
                "keyLicence='" + keyLicence + '\'' +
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
