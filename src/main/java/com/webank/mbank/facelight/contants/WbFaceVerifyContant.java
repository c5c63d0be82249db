/*
 * Groups shared String constants: setting and input key names, a preferences file name, a
 * silence-mode name, event type names and two face-rect type values. Callers see only the string
 * values, so editing a value changes the key itself even though the Java name stays the same.
 */
package com.webank.mbank.facelight.contants;

public class WbFaceVerifyContant {

    public static final String KEY_RESOURCE_URL = "resourceUrl";
    public static final String KEY_BASE_URL = "baseUrl";
    public static final String KEY_UPLOAD_URL = "uploadUrl";
    public static final String KEY_TURING_BASE_URL = "turingBaseUrl";

    public static final String KEY_IS_ENABLE_LOG = "isEnableLog";

    /**
     * The value "isEnableWa" does not follow the constant's name, so refer to the constant rather
     * than writing the value out.
     */
    public static final String KEY_REPORT_DATA="isEnableWa";
    public static final String KEY_EXTEND_VALUE = "extendValue";

    /**
     * The value is spelled "cameraPageMiddelTip", and that exact spelling is the key.
     */
    public static final String KEY_CAMERA_PAGE_MIDDLE_TIP = "cameraPageMiddelTip";

    public static final String KEY_DELAY_TIME = "delayTime";

    /**
     * The constant's name says GUDIE, but its value is "isShowGuide".
     */
    public static final String KEY_IS_SHOW_GUDIE = "isShowGuide";

    public static final String KEY_CLOSE_CAMERA_BEFORE_UPLOAD = "closeCameraBeforeUpload";

    public static final String WB_LIGHT_PREFS_NAME = "WbLightFaceVerifyFile";

    public static final String WB_LIGHT_SILENCE_MODE = "WbLightSilenceMode";

    public static final String KEY_IS_MUTE = "isMute";

    public static final String RECORD_TIME = "recordTime";
    public static final String YT_VIDEO_UPLOAD = "isUploadYtVideo";
    public static final String VIDEO_UPLOAD = "videoUpload";
    /**
     * Several values here differ from their names: YT_ENCODE_TIMEOUT is "encodeOutOfTime",
     * YT_VALID_FRAME_NUM is "ytVideoValidFrames" and YT_VIDEO_CHECK is "checkYTVideo".
     */
    public static final String YT_ENCODE_TIMEOUT = "encodeOutOfTime";
    public static final String OUT_OF_TIME = "outOfTime";
    public static final String YT_VALID_FRAME_NUM = "ytVideoValidFrames";
    public static final String MAX_CONTROL_TIMES = "maxControlTimes";
    public static final String TURINGSDK_CHECK = "turingSdkCheck";
    public static final String IS_DETECT_CLOSE_EYES = "isDetectCloseEyes";
    public static final String EYE_OPEN_RATE = "eyeOpenRate";
    public static final String VIDEO_CHECK = "videoCheck";
    public static final String YT_VIDEO_CHECK = "checkYTVideo";

    public static final String INPUT_DATA = "inputData";

    //******************事件类型
    public static final String WBFaceEventType_InitModel = "InitModelSuccess";
    public static final String WBFaceEventType_ClickBack_EverOk = "ClickBack_EverOk";
    /**
     * The value is "ClickBack_NeverBlue", not NeverFace. Likewise, WBFaceEventType_InitModel above
     * is "InitModelSuccess".
     */
    public static final String WBFaceEventType_ClickBack_NeverFace = "ClickBack_NeverBlue";
    public static final String WBFaceEventType_EnterFaceLive = "EnterFaceLive";
    public static final String WBFaceEventType_EnterPreDetect = "EnterPreDetect";
    /**
     * EnterDetect carries the value "ClickDetect".
     */
    public static final String WBFaceEventType_EnterDetect = "ClickDetect";
    public static final String WBFaceEventType_EnterUpload = "EnterUpload";
    public static final String WBFaceEventType_UploadSuccess = "UploadSuccess";
    public static final String WBFaceEventType_UploadBack = "UploadBack";
    public static final String WBFaceEventType_NullVideo = "NullVideo";
    public static final String WBFaceEventType_GuideBack = "GuideBack";
    public static final String WBFaceEventType_UploadFailed = "UploadFailed";

    public static final String CFA_FACE_RECT_TYPE_WHITE = "WBCFAFaceRectTypeWhite"; // 检测框类型 白
    public static final String CFA_FACE_RECT_TYPE_BLACK = "WBCFAFaceRectTypeBlack"; // 检测框类型 黑


}
