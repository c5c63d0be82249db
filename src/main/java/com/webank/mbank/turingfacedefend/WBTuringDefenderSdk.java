/*
 * Entry point of the device-risk SDK, held as a process-wide singleton. init checks its arguments
 * and bundle, creates a fresh riskId, configures the shared NetManager client, and registers a
 * network hook with TuringFaceDefender that posts payloads to a path chosen by the server type.
 * initTuring then builds the risk helper from the values init stored. The frame and preview
 * methods only delegate to that helper, so initTuring must run first.
 */
package com.webank.mbank.turingfacedefend;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.turingcam.TuringFaceBuilder;
import com.tencent.turingcam.TuringFaceDefender;
import com.tencent.turingface.sdk.mfa_pri.ITuringNetwork;
import okhttp3.Response;
import com.webank.mbank.turingfacedefend.util.TuringSettings;
import com.webank.mbank.turingfacedefend.deviceRisk.TuringFaceHelper;
import com.webank.mbank.turingfacedefend.deviceRisk.TuringRiskDetector;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.mbank.turingfacedefend.preview.TuringPreviewView;
import com.webank.normal.tools.WLogger;

import java.security.SecureRandom;

public class WBTuringDefenderSdk {
    private static final String TAG = "WBTuringDefenderSdk";
    private static WBTuringDefenderSdk instance;
    private Context appContext;
    private boolean debugEnabled;
    private String baseUrl;
    private InitCallback initCallback;
    private ServerType mode;


    /**
     * Package-visible so RiskCallback can read it; it stays null until init passes the bundle
     * check.
     */
    String riskId;
    private String productCode;
    private String bizScene;

    // 风控助手
    private TuringRiskDetector riskHelper;

    public TuringRiskDetector getRiskHelper() {
        return riskHelper;
    }

    /**
     * The context is not kept here; init stores the one it receives.
     */
    private WBTuringDefenderSdk(Context context) {
        WLogger.d(TAG, "初始化WBTuringDefenderSdk");
    }

    public static WBTuringDefenderSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (WBTuringDefenderSdk.class) {
                if (instance == null) {
                    instance = new WBTuringDefenderSdk(context);
                }
            }
        }
        return instance;
    }

    /**
     * This method and the delegates below dereference riskHelper, which stays null until
     * initTuring runs.
     */
    public boolean isDeviceSupported() {
        return riskHelper.isNeedFrameCheck();
    }

    public TuringPreviewView getCameraPreview() {
        return riskHelper.getPreviewView();
    }

    public void processFrame(byte[] data) {
        WLogger.d(TAG, "相机指纹处理帧 processFrame()");
        riskHelper.processFrame(data);
    }

    public void startCollect(Camera camera, String resultUrl) {
        WLogger.d(TAG, "开始采集设备指纹 start()");
        riskHelper.startDetection(camera, resultUrl);
    }

    public interface DeviceCallback {
        void onResult(WbTuringRiskResult EncryptResultHolder);

        void onRequestStart(String riskId);
    }

    public void initTuring(final DeviceCallback deviceCallback,
                           CompleteCallback CompleteCallback,
                           ErrorCallback errorCallback) {
        WLogger.d(TAG, "开始new turingFace()");
        // Receives the current mode, riskId, productCode and bizScene, so init should have
        // completed first; a later init does not change the values this helper already holds.
        riskHelper = new TuringFaceHelper(mode,
                riskId,
                productCode,
                bizScene,
                deviceCallback,
                CompleteCallback,
                errorCallback);
    }

    public enum ServerType {
        WBHJ, WBWLD, WBCFA
    }

    public void init(final Context context, Bundle bundle, final ServerType type,
                     InitCallback initCallback) {
        // Null arguments are only logged through printStackTrace. init then returns without
        // calling initCallback, because that callback has not been stored yet.
        try {
            if (context == null) {
                throw new Exception("context can not be null");
            }
            if (bundle == null) {
                throw new Exception("data can not be null");
            }
            if (type == null) {
                throw new Exception("mode can not be null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        appContext = context;
        this.initCallback = initCallback;
        // Cleared before the bundle check so that a failed check leaves no riskId from an earlier
        // init.
        riskId = null;
        if (!checkBundle(bundle)) {
            return;
        }
        this.mode = type;

        // Millisecond time plus 19 random letters and digits; a 13-digit timestamp gives a
        // 32-character id.
        riskId = System.currentTimeMillis() + randomString(19);
        WLogger.d(TAG, "init riskId =" + riskId);

        // Every call goes to the same NetManager singleton, created on first use with appContext.
        // Pins are loaded before certificate verification, base URL and logging are set.
        NetManager.getInstance(appContext).loadPins();
        NetManager.getInstance(appContext).setCertVerify(TuringSettings.getInstance().getEnabled());
        NetManager.getInstance(appContext).setBaseUrl(baseUrl);
        NetManager.getInstance(appContext).setLogEnabled(debugEnabled);

        // 初始化TuringFace的SDK
        WLogger.d(TAG, "initWbDeviceRisk onHttpPost start");
        // 设置参数
        TuringFaceBuilder builder = TuringFaceBuilder.build();
        builder.setContext(appContext);
        builder.setChannel(105228);
        // The hook captures type, so the request path stays fixed for this registration.
        builder.setTuringNetwork(new ITuringNetwork() {
            @Override
            public ITuringNetwork.Resp onHttpPost(byte[] data) {
                WLogger.d(TAG, "onHttpPost begin " + data.length);
                try {
                    String url = "";
                    // WBCFA has no case of its own and uses the default path.
                    switch (type) {
                        case WBHJ:
                            url = "/pmbank-mbac/face/fr/rrs/init_device";
                            break;
                        case WBWLD:
                            url = "/pmbank-mbac/face/frrcc/rrs/init_device";
                            break;
                        default:
                            url = "/fr/rrs/init_device";
                            break;
                    }
                    Response result = NetManager.getInstance(appContext).initToken(url, data);
                    WLogger.d(TAG, "onHttpPost result code=" + result.code());

                    int realCode = result == null ? -1 : result.code();
                    // initCallback receives the raw HTTP status and message before any remapping.
                    if (WBTuringDefenderSdk.this.initCallback != null) {
                        int code = -1;
                        if (result == null) {
                            realCode = code;
                        } else {
                            realCode = result.code();
                        }
                        String msg = null;
                        if (result != null) {
                            msg = result.message();
                        }
                        WbTuringRiskResult initResult = new WbTuringRiskResult(riskId, null);
                        initResult.setCode(String.valueOf(realCode));
                        initResult.setMsg(msg);
                        WBTuringDefenderSdk.this.initCallback.onResult(initResult);
                    }
                    // Non-200 statuses become -1000 - status - 5; for example, 404 becomes -1409
                    // and 500 becomes -1505. A 200 status becomes 0.
                    if (realCode != 200) {
                        realCode = -1000 - realCode - 5;
                    } else {
                        realCode = 0;
                    }
                    // Reading bytes() consumes the OkHttp response body.
                    return new ITuringNetwork.Resp(realCode, result.body().bytes());

                } catch (Exception e) {
                    e.printStackTrace();
                    if (WBTuringDefenderSdk.this.initCallback != null) {
                        WbTuringRiskResult initResult = new WbTuringRiskResult(riskId, null);
                        initResult.setCode(String.valueOf(-2));
                        initResult.setMsg(e.toString());
                        WBTuringDefenderSdk.this.initCallback.onResult(initResult);
                    }
                }
                return null;
            }

        });

        // 初始化SDK
        TuringFaceDefender.init(builder);
    }


    /**
     * Reads the bundle keys in order and stops at the first one that is missing or empty,
     * reporting it through notifyError. Note the lowercase key "bizscene". enableDebug defaults to
     * false and also turns WLogger output on or off.
     */
    private boolean checkBundle(Bundle data) {
        baseUrl = data.getString("baseUrl");
        WLogger.d(TAG, "baseUrl:" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            notifyError("baseUrl is null!");
            return false;
        }
        productCode = data.getString("productCode");
        WLogger.d(TAG, "productCode:" + productCode);
        if (TextUtils.isEmpty(productCode)) {
            notifyError("productCode is null!");
            return false;
        }
        bizScene = data.getString("bizscene");
        WLogger.d(TAG, "bizScene:" + bizScene);
        if (TextUtils.isEmpty(bizScene)) {
            notifyError("bizScene is null!");
            return false;
        }
        debugEnabled = data.getBoolean("enableDebug", false);
        WLogger.setEnable(debugEnabled, "wbturingsdk");
        return true;
    }

    /**
     * Setup errors use code "-5" and carry no ids. Nothing is reported when no initCallback was
     * given.
     */
    private void notifyError(String msg) {
        if (initCallback != null) {
            WbTuringRiskResult failResult = new WbTuringRiskResult(null, null);
            failResult.setCode("-5");
            failResult.setMsg(msg);
            initCallback.onResult(failResult);
        }
    }

    public interface InitCallback {
        public void onResult(WbTuringRiskResult EncryptResultHolder);
    }

    public interface CompleteCallback {
        public void onComplete(WbTuringRiskResult EncryptResultHolder);
    }

    public interface ResultCallback {
        public void onResult(WbTuringRiskResult EncryptResultHolder);
    }

    /**
     * 错误回调
     */
    public interface ErrorCallback {
        public void onError(String msg, Throwable throwable);
    }

    /**
     * Picks each character uniformly from the 62 letters and digits, using a new SecureRandom for
     * each call.
     */
    public String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                    .charAt(random.nextInt(62)));
        }
        return sb.toString();
    }
}
