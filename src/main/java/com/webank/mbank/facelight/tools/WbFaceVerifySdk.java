/*
 * Holds one shared set of configuration and session state for a face-verification flow, and starts
 * that flow from a caller's Bundle. startWbFaceVerifySdk sets up logging, resets per-run state and
 * validates the Bundle according to the face-type mode in WbFaceVerifyConfig. It then configures
 * networking, starts analytics and checks the licence key. If Turing is still on after validation
 * it initialises the Turing defender SDK, and it then requests the flash resource through
 * callbacks that receive this instance. A failed check is reported once through resultListener
 * with domain WBFaceErrorDomainParams and code 11000. Getters that read hjInputData or
 * cfaInputData depend on which mode filled them.
 */
package com.webank.mbank.facelight.tools;

import app.face.FlashResourceCfaCallback;
import app.face.FlashResourceHjCallback;
import app.face.AnalyticsHolder;
import app.face.LightConfigCallback;
import app.face.RsaHelper;
import app.face.SystemUtils;
import app.face.TuringInitCallback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig.FACETYPEMODE;
import com.webank.mbank.facelight.contants.CfaInputData;
import com.webank.mbank.facelight.contants.HjInputData;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.net.FaceLoginParam;
import com.webank.mbank.facelight.net.GetFaceFlashResourceCfa;
import com.webank.mbank.facelight.net.GetFaceFlashResourceHj;
import com.webank.mbank.facelight.net.GetReflectFaceConfig;
import com.webank.mbank.facelight.net.HcHttp;
import com.webank.mbank.facelight.net.LoginCallback;
import com.webank.mbank.facelight.net.LoginParam;
import com.webank.mbank.facelight.net.SignLogin;
import com.webank.mbank.facelight.net.WbFaceVerifyHttpManager;
import com.webank.mbank.facelight.net.model.request.actlight.FlashReq;
import com.webank.mbank.facelight.process.listeners.WbFaceActionEventAnalysisListener;
import com.webank.mbank.facelight.process.listeners.WbFaceVerifyInfoListener;
import com.webank.mbank.facelight.process.listeners.WbFaceVerifyResultListener;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.mbank.turingfacedefend.util.TuringSettings;
import com.webank.mbank.youtu.WbYtCommon;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaLogger;
import com.webank.simple.wbanalytics2.WBSimpleStartParam;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import org.json.JSONObject;

/**
 * FaceVerifySdk 对外参数
 */
public class WbFaceVerifySdk {
    /**
     * Receives every final outcome. finishWithParamError and notifyFinishWithError both do nothing
     * when it is null.
     */
    public WbFaceVerifyResultListener resultListener;
    public WbFaceVerifyInfoListener infoListener;
    public WbFaceActionEventAnalysisListener actionEventAnalysisListener;
    /**
     * Filled from the "inputData" entry only for modes other than CFAWhite and CFABlack.
     * getFaceId, getEcifNo, getProductCode and the non-CFA branch of getScenes dereference it.
     */
    public HjInputData hjInputData;
    /**
     * Filled only for CFAWhite and CFABlack. getReqTime, getDeviceId, getAuthToken,
     * getWebankToken, getVersion, getUserId and getCfaProductCode dereference it.
     */
    public CfaInputData cfaInputData;//input data
    public FlashReq flashReq;
    /**
     * Read from the Bundle only in CFA modes, where it must be non-empty; it is the URL of the CFA
     * flash-resource request.
     */
    public String resourceUrl;//resource url
    public String uploadUrl;//upload url
    /**
     * Read only in CFA modes. When it is empty, Turing is switched off; otherwise it replaces
     * baseUrl in the Bundle given to the Turing SDK.
     */
    public String turingBaseUrl;//turing baseUrl
    /**
     * Stored as given; getSalt returns it behind a fixed prefix.
     */
    public String salt;// salt

    /**
     * Copied from the input data only after every required field has passed. It goes to
     * WbYtCommon.initAuth and is also decrypted to find its expiry.
     */
    public String keyLicence;

    /**
     * Taken from "videoUpload", default true. When it is false, checkVideo is forced to false as
     * well.
     */
    public boolean uploadVideo;//是否上传视频文件
    public boolean checkVideo = false;//是否验证视频文件
    /**
     * volatile, so a write from one thread is seen by reads on others. The Bundle value is only a
     * request: validation below clears it for CFB and OutVisit, and when a productCode or
     * turingBaseUrl is missing.
     */
    public volatile boolean useTuringSdk = false;//是否使用图灵sdk
    public String recordTime;//视频长度限制
    public boolean recordYTVideo = true, uploadYtVideo = true; //record, upload youtu video
    /**
     * Overwritten from "ytVideoValidFrames" on each start; 10 is used when the key is absent.
     */
    public int ytVideoValidFrames = 10;//有效帧数
    public long encodeOutOfTime = 1000L;//编码超时时间
    /**
     * Changed only through the setters below. finishedGuide is copied into parameter-error results
     * by finishWithParamError.
     */
    public boolean finishedGuide, finishedVerify, everFace, reset, silence;
    /**
     * initConfig sets it back to 0 on every start, and addControlCount raises it by one; nothing
     * in this class compares it with maxControl.
     */
    public int controlCount;//重试次数
    public int maxControl;//设置的最大重试次数
    /**
     * Static, so it is shared through the class rather than the instance. It is read from
     * "delayTime" with no default, which gives 0 when the key is absent.
     */
    public static int resultNotifyDelay;

    public boolean closeCameraBeforeUpload = true;// 是否在上传之前关闭相机预览

    //光线检测参数
    public float lightFaceAreaMin = 0.25f;//人脸区域占比最小值
    /**
     * These bounds, like lightFaceAreaMin above, are reset to the same defaults by initConfig on
     * each start. Each may then be replaced by parseFloatOrDefault from the caller's input data,
     * with the current value passed as the fallback argument.
     */
    public float lightFaceAreaMax = 0.6f; //人脸区域占比最大值
    public float lightFaceYawMin = -25;//人脸左右平转角最小值
    public float lightFaceYawMax = 25; //人脸左右平转角最大值
    public float lightFacePitchMin = -25;//人脸上下平转角最小值
    public float lightFacePitchMax = 25; //人脸上下平转角最大值
    public float lightFaceRollMin = -20;//摇头最小角度限制
    public float lightFaceRollMax = 20;//摇头最大角度限制
    /**
     * Unlike the face bounds, these two are only reset by initConfig and are never taken from the
     * input data.
     */
    public float lightPointsPercent = 0.4f;//明暗差值比率
    public float lightPointsVis = 0.8f;//点可视百分比

    /**
     * The field itself starts false, but startWbFaceVerifySdk reads "isDetectCloseEyes" with a
     * default of true. A started run is therefore on unless the caller passes false.
     */
    public boolean detectCloseEyes;

    public float eyeOpenRate = 0.2f;

    /**
     * These three start empty and are read through getters; this class assigns them nowhere else.
     */
    public String liveSequences = "";
    public String colorData = "";
    public String activityTypes = "";
    /**
     * volatile for cross-thread visibility. Only notifyFinishWithError copies them into a result;
     * finishWithParamError does not.
     */
    public volatile String face_start_time_value = null;
    public volatile String face_end_time_value = null;

    /**
     * 附加字段
     */
    public String extendValue;

    /**
     * Read from "outOfTime"; when absent it is 15 * 1000 = 15000.
     */
    public int outOfTime;//单次活体超时时间

    public boolean showGuide;//是否显示引导页
    public boolean mute;
    public boolean enableLog;
    public boolean enableWa;

    /**
     * initConfig resets wbVideoPath and ytVideoPath to "" on each start, but it leaves
     * wbH264VideoPath as it was.
     */
    public String wbVideoPath;
    public String wbH264VideoPath;
    public String ytVideoPath;
    public String extInfo;

    public String titleTip;
    public String detailTip;
    /**
     * initConfig sets it to the string "0" on each start; isInGreyList returns this string, not a
     * boolean.
     */
    public String greyList;
    /**
     * Cleared to null at the end of initConfig and attached to every failure result built in this
     * class.
     */
    public volatile String riskId;

    /**
     * Read from the Bundle only in modes other than CFAWhite and CFABlack, where it must be
     * non-empty.
     */
    public String baseUrl;
    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * reference to a partly built object. Being public and non-final, it can also be replaced
     * directly.
     */
    public static volatile WbFaceVerifySdk instance;
    public String cameraPageMiddelTip;

    /**
     * The first null check skips the lock once the object exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static WbFaceVerifySdk getInstance() {
        if (instance == null) {
            synchronized (WbFaceVerifySdk.class) {
                if (instance == null) {
                    instance = new WbFaceVerifySdk();
                }
            }
        }

        return instance;
    }

    /****************************************************实例化方法******************************************************/

    /**
     * start wb face verify sdk
     *
     * @param context                     上下文
     * @param data                        Bundle
     * @param verifyResultListener        结果回调
     * @param wbFaceActionEventAnalysisLi
     * @param wbFaceVerifyInfoListener
     */
    public void startWbFaceVerifySdk(Context context, Bundle data,
                                     WbFaceVerifyResultListener verifyResultListener,
                                     WbFaceActionEventAnalysisListener wbFaceActionEventAnalysisLi,
                                     WbFaceVerifyInfoListener wbFaceVerifyInfoListener) {
        // All three are required; the method reports a parameter error and returns before any
        // field of this run is assigned.
        if (context == null || data == null || verifyResultListener == null) {
            WLogger.e("WbCloudFaceVerifySdk", "input data is null!");
            finishWithParamError("input param is null", "ctx or data or listener is null");
            return;
        }
        // The application context goes to HcHttp, the HTTP manager, analytics and the Turing SDK.
        // The caller's original context is still used for the flash-resource requests and their
        // callbacks at the end.
        final Context ctx = context.getApplicationContext();

        // Each failed check below sets this to false and stores its reason in params. Later checks
        // run only while it is true, and the final branch reports desc and params.
        boolean start = true;//标识符，判断是否执行下一步
        //initialize results listener
        this.resultListener = verifyResultListener;
        // initialize action event analysis listener
        this.actionEventAnalysisListener = wbFaceActionEventAnalysisLi;
        //initialize info listener
        this.infoListener = wbFaceVerifyInfoListener;

        // initLog must run first, because initConfig passes enableLog to its remote config request
        // and HcHttp.init reads it too.
        initLog(data);
        WLogger.d("WbCloudFaceVerifySdk", "initConfig");
        // Resets per-run fields so that a previous start leaves nothing behind, and fires the
        // remote light-config request.
        initConfig(ctx, data);// init config

        WLogger.d("WbCloudFaceVerifySdk", "checkParams!");
        // URL failures overwrite desc with the same text as params. Input-data failures only set
        // params, so desc keeps this generic text. Example: an empty userId reports the generic
        // desc with reason "传入userId为空".
        String desc = "传入参数为空";
        String params = null;
        if (data != null) {
            WLogger.d("WbCloudFaceVerifySdk", "check Url");

            // The mode must already be set in WbFaceVerifyConfig. A null mode records no analytics
            // field and, since every comparison below is against a constant, is handled like an HJ
            // mode.
            FACETYPEMODE facetypemode = WbFaceVerifyConfig.getInstance().getFacetypemode();
            if (facetypemode != null) {
                AnalyticsHolder.getInstance().service.updateFieldValue("field_y_0", facetypemode.name());
            }

            // CFA modes need both resourceUrl and uploadUrl; every other mode needs baseUrl
            // instead. turingBaseUrl is read only when both CFA URLs are present.
            if (FACETYPEMODE.CFAWhite == facetypemode
                    || FACETYPEMODE.CFABlack == facetypemode) {
                resourceUrl = data.getString("resourceUrl");
                uploadUrl = data.getString("uploadUrl");
                if (TextUtils.isEmpty(resourceUrl) || TextUtils.isEmpty(uploadUrl)) {
                    params = "resUrl or uploadUrl is null!";
                    desc = params;
                    start = false;
                } else {
                    turingBaseUrl = data.getString("turingBaseUrl");
                    WLogger.d("WbCloudFaceVerifySdk", "turingBaseUrl:" + turingBaseUrl);
                }
            } else {
                baseUrl = data.getString("baseUrl");
                if (TextUtils.isEmpty(baseUrl)) {
                    params = "baseUrl is null!";
                    desc = params;
                    start = false;
                } else {
                    WLogger.d("WbCloudFaceVerifySdk", "baseUrl:" + baseUrl);
                }
            }

            if (start) {
                // Network setup runs only after the URL check passes: the HcHttp base URL and
                // client, certificate pins, the cert-verify switch from WbFaceVerifyConfig, the
                // request base URL and network logging.
                WLogger.d("WbCloudFaceVerifySdk", "init net!");
                //初始化net endpoint
                HcHttp.baseUrl(baseUrl);
                HcHttp.init(ctx, enableLog);
                //初始化网络客户端
                WbFaceVerifyHttpManager.getInstance(ctx).initPins();
                //证书校验开关设置
                WbFaceVerifyHttpManager.getInstance(ctx).setCertVerify(WbFaceVerifyConfig.getInstance().isCertVerify());
                WbFaceVerifyHttpManager.getInstance(ctx).setFaceRequestBaseUrl(baseUrl);
                WbFaceVerifyHttpManager.getInstance(ctx).setFaceNetLog(enableLog);

                uploadVideo = data.getBoolean("videoUpload", true);
                checkVideo = data.getBoolean("videoCheck", false);
                // Checking a video only makes sense if it is uploaded, so turning upload off also
                // turns checking off.
                if (!uploadVideo) {
                    checkVideo = false;
                }
                recordTime = data.getString("recordTime");
                // This is the requested value. Checks below may clear it, and the original Bundle
                // value is reported to analytics separately next to the final one.
                useTuringSdk = data.getBoolean("turingSdkCheck", false);
                Log.d("WbCloudFaceVerifySdk", "TURINGSDK mode " + useTuringSdk);
                Log.d("WbCloudFaceVerifySdk", "data.get TURINGSDK_CHECK= " + useTuringSdk);

                uploadYtVideo = data.getBoolean("isUploadYtVideo", true);
                recordYTVideo = data.getBoolean("checkYTVideo", true);
                ytVideoValidFrames = data.getInt("ytVideoValidFrames", 10);
                encodeOutOfTime = data.getLong("encodeOutOfTime", 1000);
                detectCloseEyes = data.getBoolean("isDetectCloseEyes", true);
                eyeOpenRate = data.getFloat("eyeOpenRate", 0.2f);
                outOfTime = data.getInt("outOfTime", 15 * 1000);
                maxControl = data.getInt("maxControlTimes", 9);
                // Bundle.getInt with no default returns 0 for a missing key, so the notify delay
                // is 0 unless "delayTime" is given.
                resultNotifyDelay = data.getInt("delayTime");
                showGuide = data.getBoolean("isShowGuide", false);
                mute = data.getBoolean("isMute", false);
                enableWa = data.getBoolean("isEnableWa", true);
                closeCameraBeforeUpload = data.getBoolean("closeCameraBeforeUpload", true);

                WLogger.d("WbCloudFaceVerifySdk", "params closeCameraBeforeUpload" + closeCameraBeforeUpload);

                // When the value is empty, extendValue keeps the "" set by initConfig.
                String extendValue1 = data.getString("extendValue");
                if (!TextUtils.isEmpty(extendValue1)) {
                    extendValue = data.getString("extendValue");
                } else {
                    WLogger.w("WbCloudFaceVerifySdk", "extendValue is empty");
                }

                // Cleared first so that a tip from an earlier start does not carry over when this
                // Bundle has none.
                cameraPageMiddelTip = null;//置空一下,没传就null
                String cameraPageMiddelTip1 = data.getString("cameraPageMiddelTip");
                if (!TextUtils.isEmpty(cameraPageMiddelTip1)) {
                    cameraPageMiddelTip = data.getString("cameraPageMiddelTip");
                } else {
                    WLogger.w("WbCloudFaceVerifySdk", "cameraPageMiddelTip is empty");
                }

                if (FACETYPEMODE.CFAWhite == facetypemode
                        || FACETYPEMODE.CFABlack == facetypemode) {
                    // The cast throws ClassCastException if "inputData" holds an object of another
                    // type, such as HjInputData while a CFA mode is set.
                    cfaInputData = (CfaInputData) data.getSerializable("inputData");
                    if (cfaInputData == null) {
                        WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
                        start = false;
                        params = "传入InputData对象为空";

                    } else {
                        // A missing productCode or turingBaseUrl is not fatal here; it only
                        // switches Turing off.
                        if (TextUtils.isEmpty(cfaInputData.getProductCode())) {
                            WLogger.e("WbCloudFaceVerifySdk", "productCode is empty");
                            useTuringSdk = false;
                        }

                        if (TextUtils.isEmpty(turingBaseUrl)) {
                            WLogger.w("WbCloudFaceVerifySdk", "turingBaseUrl is empty");
                            useTuringSdk = false;
                        }

                        // Required CFA fields are checked in a fixed order, and the first empty
                        // one ends the chain. Example: with userId set and reqTime empty, params
                        // becomes "传入reqTime为空" and deviceId onward are not checked.
                        if (TextUtils.isEmpty(cfaInputData.userId)) {
                            WLogger.w("WbCloudFaceVerifySdk", "userId is empty");
                            start = false;
                            params = "传入userId为空";

                        } else if (TextUtils.isEmpty(cfaInputData.reqTime)) {
                            WLogger.w("WbCloudFaceVerifySdk", "reqTime is empty");
                            start = false;
                            params = "传入reqTime为空";

                        } else if (TextUtils.isEmpty(cfaInputData.deviceId)) {
                            WLogger.w("WbCloudFaceVerifySdk", "deviceId is empty");
                            start = false;
                            params = "传入deviceId为空";

                        } else if (TextUtils.isEmpty(cfaInputData.authToken)) {
                            WLogger.w("WbCloudFaceVerifySdk", "authToken is empty");
                            start = false;
                            params = "传入authToken为空";

                        } else if (TextUtils.isEmpty(cfaInputData.webankToken)) {
                            WLogger.w("WbCloudFaceVerifySdk", "webankToken is empty");
                            start = false;
                            params = "传入webankToken为空";

                        } else if (TextUtils.isEmpty(cfaInputData.version)) {
                            WLogger.w("WbCloudFaceVerifySdk", "version is empty");
                            start = false;
                            params = "传入version为空";

                        } else if (TextUtils.isEmpty(cfaInputData.scenes)) {
                            WLogger.e("WbCloudFaceVerifySdk", "bizScene is empty");
                            start = false;
                            params = "传入scenes为空";

                        } else if (TextUtils.isEmpty(cfaInputData.keyLicence)) {
                            WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                            start = false;
                            params = "传入keyLicence为空";

                        } else {
                            // keyLicence is taken only once every required field is present.
                            keyLicence = cfaInputData.keyLicence;


                            // Tips are optional. When empty, titleTip and detailTip keep the ""
                            // set by initConfig.
                            if (TextUtils.isEmpty(cfaInputData.titleTip)) {
                                WLogger.e("WbCloudFaceVerifySdk", "cfa送入的titleTip为空！");
                            } else {
                                WLogger.d("WbCloudFaceVerifySdk", "cfa送入到的titleTip=" + cfaInputData.titleTip);
                                titleTip = cfaInputData.titleTip;
                            }

                            if (TextUtils.isEmpty(cfaInputData.detailTip)) {
                                WLogger.e("WbCloudFaceVerifySdk", "cfa送入的detailTip为空！");
                            } else {
                                WLogger.d("WbCloudFaceVerifySdk", "cfa送入到的detailTip=" + cfaInputData.detailTip);
                                detailTip = cfaInputData.detailTip;
                            }

                            //init light params
                            lightFaceAreaMax = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceAreaMax, lightFaceAreaMax, "lightFaceAreaMax");
                            // Each bound is parsed from the input string, with its current default
                            // as the fallback argument.
                            lightFaceAreaMin = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceAreaMin, lightFaceAreaMin, "lightFaceAreaMin");
                            lightFaceYawMax = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceYawMax, lightFaceYawMax, "lightFaceYawMax");
                            lightFaceYawMin = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceYawMin, lightFaceYawMin, "lightFaceYawMin");
                            lightFacePitchMax = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.facePitchMax, lightFacePitchMax, "lightFacePitchMax");
                            lightFacePitchMin = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.facePitchMin, lightFacePitchMin, "lightFacePitchMin");
                            lightFaceRollMax = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceRollMax, lightFaceRollMax, "lightFaceRollMax");
                            lightFaceRollMin = SystemUtils.parseFloatOrDefault(
                                    cfaInputData.faceRollMin, lightFaceRollMin, "lightFaceRollMin");
                            WLogger.d("WbCloudFaceVerifySdk", "all params are right!");
                        }
                    }

                } else {
                    // The same "inputData" key holds HjInputData in every non-CFA mode, and the
                    // cast fails the same way for another type.
                    hjInputData = (HjInputData) data.getSerializable("inputData");
                    if (hjInputData == null) {
                        WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
                        start = false;
                        params = "传入InputData对象为空";

                    } else {
                        // CFB needs only faceId, and Turing is always off for it because no server
                        // type is chosen for this mode.
                        if (FACETYPEMODE.CFB == facetypemode) {
                            // No Turing server type is mapped for this mode
                            useTuringSdk = false;
                            if (TextUtils.isEmpty(hjInputData.faceId)) {
                                WLogger.e("WbCloudFaceVerifySdk", "faceId is empty");
                                start = false;
                                params = "传入faceId为空";
                            }

                        } else if (FACETYPEMODE.WLD == facetypemode) {
                            // WLD treats both faceId and productCode as required. Unlike the HJ
                            // modes, a missing productCode stops the start.
                            if (TextUtils.isEmpty(hjInputData.faceId)) {
                                WLogger.e("WbCloudFaceVerifySdk", "faceId is empty");
                                start = false;
                                params = "传入faceId为空";
                            } else if (TextUtils.isEmpty(hjInputData.getProductCode())) {
                                WLogger.e("WbCloudFaceVerifySdk", "productCode is empty");
                                start = false;
                                params = "传入productCode为空";
                            }

                        } else if (FACETYPEMODE.OutVisit != facetypemode) {
                            // Remaining modes except OutVisit need ecifNo; productCode is
                            // optional. When productCode is missing, Turing is switched off, and
                            // if hj_fr was on that flag is cleared as well, which changes the
                            // resource URL chosen later.
                            if (TextUtils.isEmpty(hjInputData.ecifNo)) {
                                WLogger.e("WbCloudFaceVerifySdk", "ecifNo is empty");
                                start = false;
                                params = "传入ecifNo为空";

                            } else if (WbFaceVerifyConfig.getInstance().isHj_fr()) {
                                if (TextUtils.isEmpty(hjInputData.getProductCode())) {
                                    WLogger.e("WbCloudFaceVerifySdk", "productCode is empty");
                                    // 必传字段缺失的情况下将开关关闭
                                    WbFaceVerifyConfig.getInstance().setHj_fr(false);
                                    useTuringSdk = false;
                                }

                            } else if (TextUtils.isEmpty(hjInputData.getProductCode())) {
                                WLogger.e("WbCloudFaceVerifySdk", "productCode is empty");
                                // productCode字段允许为空，但是用不了图灵功能了，需要关闭turing开关
                                useTuringSdk = false;
                            }
                        } else {
                            // No Turing server type is mapped for this mode
                            useTuringSdk = false;
                        }

                        // The second stage runs only if the mode checks passed. scenes is required
                        // except for OutVisit, and keyLicence is required for every non-CFA mode.
                        if (start) {
                            if (FACETYPEMODE.OutVisit != facetypemode && TextUtils.isEmpty(hjInputData.scenes)) {
                                WLogger.e("WbCloudFaceVerifySdk", "bizScene is empty");
                                start = false;
                                params = "传入scenes为空";

                            } else if (TextUtils.isEmpty(hjInputData.keyLicence)) {
                                WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                                start = false;
                                params = "传入keyLicence为空";
                            } else {
                                keyLicence = hjInputData.keyLicence;

                                if (TextUtils.isEmpty(hjInputData.titleTip)) {
                                    WLogger.e("WbCloudFaceVerifySdk", "hj送入的titleTip为空！");
                                } else {
                                    WLogger.d("WbCloudFaceVerifySdk", "hj送入到的titleTip=" + hjInputData.titleTip);
                                    titleTip = hjInputData.titleTip;
                                }

                                if (TextUtils.isEmpty(hjInputData.detailTip)) {
                                    WLogger.e("WbCloudFaceVerifySdk", "hj送入的detailTip为空！");
                                } else {
                                    WLogger.d("WbCloudFaceVerifySdk", "hj送入到的detailTip=" + hjInputData.detailTip);
                                    detailTip = hjInputData.detailTip;
                                }

                                //init light params
                                lightFaceAreaMax = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceAreaMax, lightFaceAreaMax, "lightFaceAreaMax");
                                // Same parsing as the CFA branch, reading the bounds from
                                // hjInputData.
                                lightFaceAreaMin = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceAreaMin, lightFaceAreaMin, "lightFaceAreaMin");
                                lightFaceYawMax = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceYawMax, lightFaceYawMax, "lightFaceYawMax");
                                lightFaceYawMin = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceYawMin, lightFaceYawMin, "lightFaceYawMin");
                                lightFacePitchMax = SystemUtils.parseFloatOrDefault(
                                        hjInputData.facePitchMax, lightFacePitchMax, "lightFacePitchMax");
                                lightFacePitchMin = SystemUtils.parseFloatOrDefault(
                                        hjInputData.facePitchMin, lightFacePitchMin, "lightFacePitchMin");
                                lightFaceRollMax = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceRollMax, lightFaceRollMax, "lightFaceRollMax");
                                lightFaceRollMin = SystemUtils.parseFloatOrDefault(
                                        hjInputData.faceRollMin, lightFaceRollMin, "lightFaceRollMin");
                                WLogger.d("WbCloudFaceVerifySdk", "all params are right!");
                            }
                        }
                    }
                }
            }

        } else {
            WLogger.e("WbCloudFaceVerifySdk", "data is null!");
            start = false;
            params = "传入data对象为空";
        }

        // The analytics identity depends on the mode. CFA uses userId with sub-app "cfa", CFB uses
        // faceId with "cfb", and WLD uses faceId. Every other mode, including OutVisit and a null
        // mode, uses ecifNo, which OutVisit never validated.
        if (start) {
            String openId;
            String ecifNo;
            String subAppId;
            if (FACETYPEMODE.CFAWhite == WbFaceVerifyConfig.getInstance().getFacetypemode()
                    || FACETYPEMODE.CFABlack == WbFaceVerifyConfig.getInstance().getFacetypemode()) {//CFA
                openId = getInstance().getUserId();
                ecifNo = null;
                subAppId = "cfa";
            } else if (FACETYPEMODE.CFB == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                openId = getInstance().getFaceId();
                ecifNo = null;
                subAppId = "cfb";
            } else if (FACETYPEMODE.WLD != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                ecifNo = getInstance().getEcifNo();
                openId = null;
                subAppId = "YOUR_APP_ID";
            } else {
                openId = getInstance().getFaceId();
                ecifNo = null;
                subAppId = "YOUR_APP_ID";
            }
            //打印日志
            WLogger.d("WbCloudFaceVerifySdk", "appId="
                    + "YOUR_APP_ID" + ",url="
                    + "https://trace.example/rcrm-codcs/mob-data-collect"
                    + ",openId="
                    + openId + ",ecifNo=" + ecifNo);

            // enableWa and enableLog come from the Bundle, so the caller controls both the
            // analytics service switch and its logging.
            WBSimpleStartParam wbSimpleStartParam = new WBSimpleStartParam.Builder(
                    "YOUR_APP_ID",
                    openId,
                    "https://trace.example/rcrm-codcs/mob-data-collect")
                    .setSubAppId(subAppId)
                    .setEcifNo(ecifNo)
                    .setEnableWAService(enableWa)
                    .setLogEnable(enableLog)
                    .setAppVersion("v3.2.4")
                    .build();

            // The stat service is started before the first custom event below is tracked.
            AnalyticsHolder.getInstance().service.startStatService(ctx, wbSimpleStartParam);

            // The requested Turing flag and the final one are recorded together, so analytics show
            // when validation switched Turing off.
            Properties properties = new Properties();
            properties.put("paramIsUseTuringSdk",data.getBoolean("turingSdkCheck",false));
            properties.put("isUseTuringSdk",useTuringSdk);

            AnalyticsHolder.getInstance().service.trackCustomKVEvent(ctx,"loginsdk_success",
                    getScenes(),properties);


            //检查keyLicence是否可用
            int keyValid = WbYtCommon.initAuth(keyLicence);
            // initAuth returns 0 for a usable key. Any other code is tracked as a warning and
            // reported as a parameter error, and both the Turing init and the resource request are
            // skipped because they require keyValid == 0.
            if (keyValid != 0) {
                WLogger.e("WbCloudFaceVerifySdk", "keyLicence is not valid! keyValid =" +
                        keyValid);
                AnalyticsHolder.getInstance().service.trackIMSWarnVEvent
                        (ctx,"keyLicense",
                                "initErrorCode=" + keyValid,
                                null);
                finishWithParamError("传入keyLicence不可用", "传入keyLicence不可用");
            } else {
                //检查keyLicence过期时间，如果小于180天日志告警
                String keyLicense = keyLicence;
                String content;
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    X509EncodedKeySpec keySpec;
                    try {
                        keySpec = new X509EncodedKeySpec(Base64.decode(("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8em7eBPuYSd4GdfDi5YAT2Bw+\nhoxXXoSjhwataqjm3LOia+ox1lvcQEQKTQz73brN5Y/yGH2rGSsB/DBSlQrZKNFO\nnwI+/4gCjgzz/78D4jBOCkJb9ROeeveD27OwSnrWsvHdtsbM+73+CZlPTqaovj/s\npZwezrp3+Ys0S3p3YQIDAQAB")
                                .getBytes("utf-8"), Base64.DEFAULT));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        keySpec = null;
                    }
                    // Any exception in this block, including one from building the key, leaves
                    // content null; the JSON step below then falls to its catch and diffDay
                    // becomes -1.
                    content = RsaHelper.decrypt(keyLicense, keyFactory.generatePublic(keySpec), 128);
                } catch (Exception e) {
                    e.printStackTrace();
                    content = null;
                }
                long diffDay;
                try {
                    WLogger.d("Utils", "RSAEncrypt decrypt content=" + content);
                    JSONObject jsonObject = new JSONObject(content);
                    String endTime = (String) jsonObject.get("e");
                    long parseTime = Long.parseLong(endTime);
                    WLogger.d("Utils", "RSAEncrypt decrypt endTime=" + parseTime);
                    long currentTime = System.currentTimeMillis();
                    WLogger.d("Utils", "RSAEncrypt decrypt currentTime=" + currentTime);
                    // The expiry field "e" is in milliseconds, like the current time. The
                    // difference is then cut to whole days.
                    diffDay = (parseTime - currentTime) / (24 * 60 * 60 * 1000L);
                    WLogger.d("Utils", "RSAEncrypt decrypt diffDay=" + diffDay);
                } catch (Exception e) {
                    e.printStackTrace();
                    diffDay = -1;
                }
                WLogger.w("WbCloudFaceVerifySdk", "hj leftDay=" + diffDay);
                // Only keys that still have between 0 and 179 whole days trigger the warning
                // event. Example: 179 days warns and 180 does not. -1 from a failed decrypt or
                // parse, and keys expired by a full day or more, stay silent; integer division
                // makes a key expired by three hours count as 0 and warn.
                if (diffDay >= 0 && diffDay < 180) {
                    WLogger.e("WbCloudFaceVerifySdk", "keyLicense leftDay=" +
                            diffDay);
                    AnalyticsHolder.getInstance().service.trackIMSWarnVEvent(ctx,"keyLicense",
                            "validDay=" + diffDay,
                            null);
                }
            }

            //初始化图灵sdk并获取资源
            if (keyValid == 0) {
                // Turing is initialised only when it survived validation. The certificate switch
                // and certificate list from WbFaceVerifyConfig are applied to TuringSettings
                // before init.
                if (useTuringSdk) {
                    WLogger.d("WbCloudFaceVerifySdk", "start initTuringSdk");
                    Bundle bundle = new Bundle();
                    // This value stays for the HJ and WLD branches below. Any other mode replaces
                    // it with turingBaseUrl.
                    bundle.putString("baseUrl", baseUrl);
                    bundle.putString("bizscene", getScenes());
                    bundle.putBoolean("enableDebug", enableLog);

                    // 图灵sdk配置证书校验开关
                    TuringSettings.getInstance().setEnabled(WbFaceVerifyConfig.getInstance().isCertVerify());
                    TuringSettings.getInstance().setCerts(WbFaceVerifyConfig.getInstance().getCert());

                    WBTuringDefenderSdk.ServerType serverType;
                    String productCode;
                    // HJNormal and HJHignMoney map to WBHJ and WLD maps to WBWLD, both with
                    // productCode from hjInputData. Any other mode takes WBCFA, with turingBaseUrl
                    // and the CFA productCode.
                    if (FACETYPEMODE.HJNormal == WbFaceVerifyConfig.getInstance().getFacetypemode()
                            || FACETYPEMODE.HJHignMoney == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                        serverType = WBTuringDefenderSdk.ServerType.WBHJ;
                        bundle.putString("baseUrl", baseUrl);
                        productCode = getProductCode();
                    } else if (FACETYPEMODE.WLD == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                        serverType = WBTuringDefenderSdk.ServerType.WBWLD;
                        bundle.putString("baseUrl", baseUrl);
                        productCode = getProductCode();
                    } else {
                        serverType = WBTuringDefenderSdk.ServerType.WBCFA;
                        bundle.putString("baseUrl",turingBaseUrl);
                        productCode = getCfaProductCode();
                    }

                    bundle.putString("productCode", productCode);

                    // The outcome goes to a TuringInitCallback holding this instance and ctx. The
                    // flash-resource request below is issued as soon as this call returns, not
                    // from that callback.
                    WBTuringDefenderSdk.getInstance(ctx).init(ctx,
                            bundle, serverType, new TuringInitCallback(this,ctx));
                } else {
                    WLogger.d("WbCloudFaceVerifySdk", "no need to initTuringSdk");
                }

                // start get flash resource
                if (FACETYPEMODE.CFAWhite == WbFaceVerifyConfig.getInstance().getFacetypemode()
                        || FACETYPEMODE.CFABlack == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                    // The CFA request goes to resourceUrl and carries the already validated
                    // reqTime, deviceId, tokens, scene and version from cfaInputData.
                    WLogger.d("WbCloudFaceVerifySdk", "getCfaFlashResource");
                    String url = getResourceUrl();
                    WLogger.d("WbCloudFaceVerifySdk", "url=" + url);
                    GetFaceFlashResourceCfa.RequestParam requestParam = new GetFaceFlashResourceCfa.RequestParam();
                    requestParam.reqTime = getReqTime();
                    requestParam.deviceId = getDeviceId();
                    requestParam.authToken = (getAuthToken());
                    requestParam.webankToken = (getWebankToken());
                    requestParam.bizScene = (getScenes());
                    requestParam.version = (getVersion());
                    WbFaceVerifyHttpManager.getInstance(context).getCfaFaceFlashResource(url,
                            requestParam, new FlashResourceCfaCallback(this,context));

                } else {
                    WLogger.d("WbCloudFaceVerifySdk", "getHjFlashResource");

                    // HJ requests carry ecifNo. The path depends on hj_fr, which validation may
                    // have cleared when productCode was missing. OutVisit then overrides it with
                    // its own path, and WLD overrides it with another path and drops ecifNo, since
                    // WLD identifies by faceId.
                    GetFaceFlashResourceHj.RequestParam requestParam = new GetFaceFlashResourceHj.RequestParam();
                    requestParam.ecifNo = (getInstance().getEcifNo());

                    String url = WbFaceVerifyConfig.getInstance().isHj_fr() ? "/pmbank-mbac/face/fr/getresource"
                            : "/pmbank-mbac/face/getresource";
                    if (FACETYPEMODE.OutVisit == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                        url = "/api/face/getresource_ds";
                    } else if (FACETYPEMODE.WLD == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                        requestParam.ecifNo = null;
                        url = "/pmbank-mbac/face/frrcc/getresource";
                    }

                    WbFaceVerifyHttpManager.getInstance(context).getHjFaceFlashResource(url,
                            requestParam, new FlashResourceHjCallback(this,context));
                }
            }
        } else {
            // Reached when any validation step failed; desc and params hold the first failure
            // found.
            finishWithParamError(desc, params);
        }
    }

    /**
     * Reads "isEnableLog", default false, and when it is true also turns on the local log file. A
     * null Bundle is reported as a parameter error instead.
     */
    public void initLog(Bundle data) {
        if (data != null) {

            enableLog = data.getBoolean("isEnableLog", false);
            WLogger.setEnable(enableLog, "wb face light");
            if (enableLog) {
                WLogger.localLogFileName("WbFaceSdkLog");// 打开本地日志
            }
            WLogger.d("WbCloudFaceVerifySdk", "init:" + Thread.currentThread().getName());
        } else {
            finishWithParamError("传入bundle data为空", "传入bundle data为空");
        }
    }

    /**
     * Routes the media logger's output into WLogger.
     */
    public static class LogBridge implements WeMediaLogger.IWeMediaLogger {

        @Override
        public void i(String tag, String message) {
            WLogger.i(tag, message);
        }

        @Override
        public void w(String tag, String message) {
            WLogger.w(tag, message);
        }

        @Override
        public void d(String tag, String message) {
            // Debug messages go to android Log at info level, bypassing the WLogger enable switch
            // set in initLog.
            Log.i(tag, message);
        }

        @Override
        public void e(String tag, String message) {
            WLogger.e(tag, message);
        }

        @Override
        public void v(String tag, String message) {
            WLogger.v(tag, message);
        }
    }

    /**
     * Builds a failed result with domain WBFaceErrorDomainParams and code 11000, copying
     * finishedGuide and riskId. It adds no face times and does nothing when no result listener is
     * set.
     */
    public final void finishWithParamError(String desc, String reason) {
        if (resultListener != null) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsPass(false);
            result.setIsFinishedGuide(finishedGuide);
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain("WBFaceErrorDomainParams");
            error.setCode(11000);
            error.setDesc(desc);
            error.setReason(reason);
            result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
            result.setError(error);

            resultListener.onFinish(result);

        }
    }

    /**
     * init config
     */
    private void initConfig(Context context, Bundle data) {
        // Called on every start to clear state from the previous run: the retry count, text
        // fields, tips, light bounds back to their field defaults, and the grey-list marker.
        controlCount = 0;
        extInfo = "";
        extendValue = "";
        wbVideoPath = "";
        ytVideoPath = "";
        titleTip = "";
        detailTip = "";
        lightFaceAreaMin = 0.25f;
        lightFaceAreaMax = 0.6f;
        lightFaceYawMin = -25;
        lightFaceYawMax = 25;
        lightFacePitchMin = -25;
        lightFacePitchMax = 25;
        lightFaceRollMin = -20;
        lightFaceRollMax = 20;
        lightPointsPercent = 0.4f;
        lightPointsVis = 0.8f;
        greyList = "0";

        // The remote light-config request uses enableLog, which initLog has already set; its
        // response goes to a LightConfigCallback holding this instance and the context.
        GetReflectFaceConfig.requestExec(enableLog, "https://cdn.example/hj-sdk/WbLightConfig.json",
                new LightConfigCallback(this,context));

        //init log
        WeMediaLogger.enableLog();
        // The bridge is installed again on every start, so media-logger output always flows
        // through WLogger.
        WeMediaLogger.setLog(new LogBridge());
        riskId = null;
    }

    /**************************************************** General method **************************************************/

    /**
     * finish util catch failure
     *
     * @param desc
     * @param reason
     */

    public static void notifyFinishWithError(WbFaceVerifySdk facecs, String domain, int code, String desc, String reason) {
        // Static and given the instance explicitly, yet the face times and riskId come from
        // getInstance rather than from facecs. isFinishedGuide is always false here, unlike
        // finishWithParamError, which copies finishedGuide.
        if (facecs.resultListener != null) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsPass(false);
            result.setIsFinishedGuide(false);
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain(domain);
            error.setCode(code);
            error.setDesc(desc);
            error.setReason(reason);
            result.setError(error);

            result.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
            result.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
            result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());

            facecs.resultListener.onFinish(result);
        }
    }


    /***************************************************Internal tool method**********************************************/

    public void setFace_start_time(String start) {
        this.face_start_time_value = start;
    }

    public void setFace_end_time(String end) {
        this.face_end_time_value = end;
    }

    public void setWbVideoPath(String wbVideoPath) {
        this.wbVideoPath = wbVideoPath;
    }

    public String getWbVideoPath() {
        return wbVideoPath;
    }

    public void setWbH264VideoPath(String wbH264VideoPath) {
        this.wbH264VideoPath = wbH264VideoPath;
    }

    public String getWbH264VideoPath() {
        return wbH264VideoPath;
    }

    public void setYtVideoPath(String ytVideoPath) {
        this.ytVideoPath = ytVideoPath;
    }

    public String getYtVideoPath() {
        return ytVideoPath;
    }

    /**
     * Returns the raw string, "0" after initConfig, not a parsed boolean.
     */
    public String isInGreyList() {
        return greyList;
    }


    /**
     * @DESC set next controlCount
     */
    public void addControlCount() {
        // Counts retries since the last initConfig reset; no bound is checked here.
        controlCount++;
    }

    public int getControlCount() {
        return controlCount;
    }

    /**
     * @DESC 是否曾经检测到人脸
     */
    public boolean isEverFace() {
        return everFace;
    }

    public void setRiskId(String risk_id) {
        riskId = risk_id;
    }

    public String getRiskId() {
        return riskId;
    }


    /****************************************************************  Interface  **************************************************************************/

    public void login(FaceLoginParam param, LoginCallback callback) {
        // A new SignLogin is created for each call, and the callback receives the result.
        new SignLogin().facedLogin(param, callback);
    }

    public void login(String appId, String userId, String nonce, String sign, LoginCallback callback) {
        // Builds a LoginParam from the four values with the version fixed at "1.0.0".
        LoginParam param = new LoginParam();
        param.setAppId(appId);
        param.setUserId(userId);
        param.setNonce(nonce);
        param.setSign(sign);
        param.setVersion("1.0.0");
        new SignLogin().login(param, callback);
    }


    /**
     * 设置完成验证标志
     *
     * @param isFinishedVerify
     */
    public void setIsFinishedVerify(boolean isFinishedVerify) {
        this.finishedVerify = isFinishedVerify;
    }

    /**
     * 是否完成验证
     *
     * @return
     */
    public boolean isFinishedVerify() {
        return finishedVerify;
    }

    /**
     * 设置重置标志
     *
     * @param reset
     */
    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }

    /**
     * 设置静默标志
     *
     * @param isSilence
     */
    public void setIsSilence(boolean isSilence) {
        this.silence = isSilence;
    }

    /**
     * 获取静默标志
     *
     * @return
     */
    public boolean isSilence() {
        return silence;
    }

    /**
     * 设置完成引导页标志
     *
     * @param isFinishedGuide
     */
    public void setIsFinishedGuide(boolean isFinishedGuide) {
        this.finishedGuide = isFinishedGuide;
    }

    /**
     * 获取完成引导页标志
     *
     * @return
     */
    public boolean isFinishedGuide() {
        return finishedGuide;
    }

    /**
     * 设置曾经检测到人脸标志
     *
     * @param isEverFace
     */
    public void setIsEverFace(boolean isEverFace) {
        this.everFace = isEverFace;

    }

    /**
     * 设置salt
     *
     * @param salt
     */
    public void setSalt(String salt) {
        this.salt = salt;

    }


    /**
     * video
     **/
    public boolean isUploadVideo() {
        return uploadVideo;
    }

    public boolean isUploadYtVideo() {
        return uploadYtVideo;
    }

    public boolean isRecordYTVideo() {
        return recordYTVideo;
    }


    public int getYtVideoValidFrames() {
        return ytVideoValidFrames;
    }


    public long getEncodeOutOfTime() {
        return encodeOutOfTime;
    }


    public boolean isDetectCloseEyes() {
        return detectCloseEyes;
    }


    public float getEyeOpenRate() {
        return eyeOpenRate;
    }


    public String getLiveSequences() {
        return liveSequences;
    }

    public String getColorData() {
        return colorData;
    }

    public String getActivityTypes() {
        return activityTypes;
    }

    /**
     * This value and the three fixed values below ignore the Bundle and every other setting.
     */
    public String getActCheckNextTime() {
        return "150";
    }

    public String getEnterDetectWaitTime() {
        return "150";
    }

    public String getLightLuxDefault() {
        return "150";
    }

    public int getBlinkSafetyLevel() {
        return 1;
    }


    public int getOutOfTime() {
        return outOfTime;
    }

    public int getMaxControl() {
        return maxControl;
    }

    /**
     * Static, matching the static field it returns.
     */
    public static int getResultNotifyDelay() {
        return resultNotifyDelay;
    }

    public String getFace_start_time() {
        return face_start_time_value;
    }

    public String getFace_end_time() {
        return face_end_time_value;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public boolean isMute() {
        return mute;
    }


    public FlashReq getFlashReq() {
        return flashReq;
    }
    public void setFlashReq(FlashReq req) {
        flashReq = req;
    }

    public float getLightFaceAreaMin() {
        return lightFaceAreaMin;
    }

    public float getLightFaceAreaMax() {
        return lightFaceAreaMax;
    }

    public float getLightFaceYawMin() {
        return lightFaceYawMin;
    }

    public float getLightFaceYawMax() {
        return lightFaceYawMax;
    }

    public float getLightFacePitchMin() {
        return lightFacePitchMin;
    }

    public float getLightFacePitchMax() {
        return lightFacePitchMax;
    }

    public float getLightFaceRollMin() {
        return lightFaceRollMin;
    }

    public float getLightFaceRollMax() {
        return lightFaceRollMax;
    }

    public float getLightPointsPercent() {
        return lightPointsPercent;
    }

    public float getLightPointsVis() {
        return lightPointsVis;
    }

    public String getExtInfo() {
        return extInfo;
    }


    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Java string concatenation turns a null salt into the prefix followed by "null".
     */
    public String getSalt() {
        return "YOUR_SALT_PREFIX" + salt;
    }

    /**
     * Valid only after a non-CFA start, since it dereferences hjInputData.
     */
    public String getFaceId() {
        return hjInputData.faceId;
    }

    public String getEcifNo() {
        return hjInputData.ecifNo;
    }

    public String getProductCode() {
        return hjInputData.getProductCode();
    }

    /**
     * Valid only after a CFA start, since it dereferences cfaInputData.
     */
    public String getCfaProductCode() {
        return cfaInputData.getProductCode();
    }

    /**
     * The mode is read at call time, so the input object used follows the current
     * WbFaceVerifyConfig mode rather than the mode at start.
     */
    public String getScenes() {
        if (FACETYPEMODE.CFAWhite == WbFaceVerifyConfig.getInstance().getFacetypemode()
                || FACETYPEMODE.CFABlack == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            return cfaInputData.scenes;
        } else {
            return hjInputData.scenes;
        }
    }

    /**
     * Always null; nothing in this class sets a token.
     */
    public String getCsrfToken() {
        return null;
    }

    /**
     * This getter and the CFA getters below read cfaInputData, which only a CFAWhite or CFABlack
     * start fills.
     */
    public String getReqTime() {
        return cfaInputData.reqTime;
    }

    public String getDeviceId() {
        return cfaInputData.deviceId;
    }

    public String getAuthToken() {
        return cfaInputData.authToken;
    }

    public String getWebankToken() {
        return cfaInputData.webankToken;
    }

    public String getVersion() {
        return cfaInputData.version;
    }

    public String getUserId() {
        return cfaInputData.userId;
    }

    public boolean isCheckVideo() {
        return checkVideo;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getTitleTip() {
        return titleTip;
    }

    public String getDetailTip() {
        return detailTip;
    }


    public WbFaceVerifyInfoListener getWbFaceVerifyInfoListener() {
        return infoListener;
    }

    public WbFaceVerifyResultListener getWbFaceVerifyResultListener() {
        return resultListener;
    }

    public WbFaceActionEventAnalysisListener getWbFaceActionEventAnalysisListener() {
        return actionEventAnalysisListener;
    }

    public String getExtendValue() {
        return extendValue;
    }

    /**
     * Returns the value left after validation, or whatever setUseTuringSdk wrote since.
     */
    public boolean isUseTuringSdk() {
        return useTuringSdk;
    }

    public void setUseTuringSdk(boolean useTuringSdk) {
        this.useTuringSdk = useTuringSdk;
    }

    public boolean isCloseCameraBeforeUpload() {
        return closeCameraBeforeUpload;
    }

    public void setCloseCameraBeforeUpload(boolean closeCameraBeforeUpload) {
        this.closeCameraBeforeUpload = closeCameraBeforeUpload;
    }

    /**
     * Null unless the last start's Bundle carried a non-empty tip or the setter was used.
     */
    public String getCameraPageMiddelTip() {
        return cameraPageMiddelTip;
    }

    public void setCameraPageMiddelTip(String cameraPageMiddelTip) {
        this.cameraPageMiddelTip = cameraPageMiddelTip;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

}
