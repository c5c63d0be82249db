/*
 * Request for taking a photo. The scene is picked from the "CFA_C" constants (ID card front or
 * back, business license, base account, or none), and the upload scene is a separate value. The
 * field initializers supply defaults, an empty scene and "OCR", whenever the fields are not
 * overwritten.
 */
package com.webank.cfasdk.jssdk.model;

public class TakePhotoReq extends JsSdkBaseReq {

    public static final String PHOTO_SCENE_ID_CARD_POSITIVE = "CFA_C0000";
    public static final String PHOTO_SCENE_ID_CARD_NEGATIVE = "CFA_C0001";
    public static final String PHOTO_SCENE_BUSINESS_LICENSE = "CFA_C0002";
    public static final String PHOTO_SCENE_BASE_ACCT = "CFA_C0003";
    public static final String PHOTO_SCENE_NONE = "CFA_C0004";

    /**
     * The empty default matches none of the PHOTO_SCENE constants, so code that compares against
     * them sees no scene at all.
     */
    private String scene = "";//场景，默认值空
    /**
     * Separate from scene; this is the value the image upload call uses.
     */
    private String uploadScene = "OCR";//调英图片上传接口时的 scene 值，默认值 OCR

    public String getScene() {
        return scene;
    }

    public String getUploadScene() {
        return uploadScene;
    }

    @Override
    public String toString() {
        return "TakePhotoFromCameraReq{" +
                "" +
                ", scene='" + scene + '\'' +
                ", uploadScene='" + uploadScene + '\'' +
                '}';
    }

}
