/*
 * Response carrying the face id of a verification; the field has no getter.
 */
package com.webank.cfasdk.jssdk.model;

public class FaceVerifyRsp {

    private String faceId;

    public FaceVerifyRsp(String faceId) {
        this.faceId = faceId;
    }
}
