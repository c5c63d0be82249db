/*
 * Wraps one shared HTTP client for the risk SDK. A lazily created singleton configures the client
 * once, loadPins fills in its certificate pins for one host, and the request methods hand the
 * client to the request classes that build each call. Settings made through the setters stay on
 * the shared client, so they apply to every later request.
 */
package com.webank.mbank.turingfacedefend;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Response;
import okio.ByteString;
import com.webank.mbank.turingfacedefend.util.HttpsCertUtils;
import com.webank.mbank.turingfacedefend.util.TuringSettings;
import com.webank.mbank.turingfacedefend.net.InitTuringToken;
import com.webank.mbank.turingfacedefend.net.SendTuringCamDeviceToken;
import com.webank.mbank.turingfacedefend.net.SendTuringCamFlowToken;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.NetNormal;
import com.webank.normal.tools.WLogger;

import java.util.LinkedList;
import java.util.List;

public class NetManager {
    private final static String TAG = "c";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static NetManager instance;

    private WeOkHttp httpClient;

    /**
     * Only the context from the first getInstance call reaches this constructor; contexts passed
     * later are not used.
     */
    private NetManager(Context context) {
        httpClient = NetNormal.config().create("WbFaceLightSdk", "**.service.example");

        httpClient.config().timeout(14, 14, 14).cookieWebView(context);
    }

    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isCertVerify() {
        return httpClient.config().isCertVerify();
    }

    public void setLogEnabled(boolean enabled) {
        WeLog.Builder builder = new WeLog.Builder()
                .setLevel(enabled ? WeLog.Level.BODY : WeLog.Level.NONE) // 日志等级
                .setPrettyLog(true) // 是否美化打印（自动FORMAT）
                .setCutLongStr(true)
                .setLogger(new WeLog.Logger() {
                    @Override
                    public void log(String s) {
                        WLogger.d("WeHttp", s);
                    }
                }) // 提供打印时候的回调，可转交外部
                .setLogWithTag(true);
        httpClient.config().log(builder);
    }

    /**
     * Builds the pin list in stages: the client's existing pins are only logged, then pins from
     * the TuringSettings certificates are added, then either the test hashes or the local hashes.
     * Each pin is "sha1/" plus the base64 of a hex fingerprint; 40 hex digits give 20 bytes and a
     * 28-character base64 string.
     */
    public void loadPins() {
        // the loading sequence: >> normal >> outsider>>local
        String pinList = httpClient.config().pinListToString();
        WLogger.d(TAG, "pins from normal:\n" + pinList);

        String pinHash;
        List<String> pinHashList = new LinkedList<>();
        pinHashList.clear();
        // 加载证书列表
        String[] certs = TuringSettings.getInstance().getCerts();
        if (certs != null) {
            WLogger.d(TAG, "certs.length=" + certs.length);
            for (int i = 0; i < certs.length; i++) {
                // Each certificate is converted to PEM and then fingerprinted as hex; a
                // certificate whose fingerprint comes back empty adds no pin.
                String certificate = HttpsCertUtils.toPemCertificate(certs[i]);
                String temp = HttpsCertUtils.getCertFingerprint(certificate);
                if (!TextUtils.isEmpty(temp)) {
                    WLogger.d(TAG, "i=" + i + ",temp=" + temp);
                    // okio's decodeHex throws on odd-length or non-hex input, and that exception
                    // would propagate out of loadPins.
                    pinHash = "sha1/" + ByteString.decodeHex(temp).base64();
                    pinHashList.add(pinHash);
                }
            }

        } else {
            WLogger.e(TAG, "certs is null!");
        }
        WLogger.d(TAG, "finish outsider pinList=" + pinHashList.toString());
        // When the settings report initialized, the host's pins are cleared and replaced with the
        // certificate pins plus testPinHashes, so the local hashes are not used on this path.
        if (TuringSettings.getInstance().getInitialized()) {
            WLogger.w(TAG, "NOW TEST Loading Invaild Cer!");
            for (int i = 0; i < testPinHashes.length; i++) {
                pinHash = "sha1/" + ByteString.decodeHex
                        (testPinHashes[i]).base64();
                pinHashList.add(pinHash);

            }
            WLogger.d(TAG, "error pinList=" + pinHashList.toString());
            String[] pinArr = pinHashList.toArray(new String[pinHashList.size()]);
            httpClient.config().clearPin4Host("**.service.example");
            httpClient.config().addPin4Host("**.service.example", pinArr);
        } else {

            //load local
            for (int i = 0; i < pinHashes.length; i++) {
                pinHash = "sha1/" + ByteString.decodeHex(pinHashes[i])
                        .base64();
                pinHashList.add(pinHash);
            }
            WLogger.d(TAG, "finish loading local pinList=" + pinHashList.toString());

            String[] pinArr = pinHashList.toArray(new String[pinHashList.size()]);
            httpClient.config().addPin4Host("**.service.example", pinArr);
        }


        pinList = httpClient.config().pinListToString();
        WLogger.d(TAG, isCertVerify() + "，final pins:\n" + pinList);
    }

    /**
     * These are hex fingerprints in mixed case, which decodeHex accepts. Each is 40 digits,
     * matching the sha1/ prefix put on them.
     */
    private static String[] pinHashes = {"5C438E80CF03EEA4F6CFC95F0327E446792D227B",
            "4537470FC8EC6645FAD50679A42FD489BBD093D7",
            "F68AE5DD0DD348586C062269EA4874068C6ACBE8",
            "2a20a9c220ecb0b1dd713342e3e40440d622f6e8"};
    private static String[] testPinHashes = {"958819b2d1a9b8e382ad569b78681ac93e64df93"};

    /**
     * Returns the Response directly to the caller, unlike the two risk requests, which report
     * through a callback.
     */
    public Response initToken(String url, byte[] body) {
        return InitTuringToken.requestExec(httpClient, url, body);
    }

    public void requestDeviceRisk(String url, String token, String riskId,
                                  String productCode, String bizScene,
                                  WeReq.Callback<SendTuringCamDeviceToken.GetCamRiskResponse> callback) {
        SendTuringCamDeviceToken.requestExec(httpClient, url, token, riskId,
                productCode, bizScene, callback);

    }

    public void requestFlowRisk(String url, String flowToken, String riskId,
                                String productCode, String bizScene,
                                WeReq.Callback<SendTuringCamFlowToken.GetCamFlowRiskResponse> callback) {
        SendTuringCamFlowToken.requestExec(httpClient, url, flowToken, riskId,
                productCode, bizScene, callback);

    }

    /**
     * Changes the shared client, so it affects every later request from any caller.
     */
    public void setCertVerify(boolean certVerify) {
        httpClient.config().setCertVerify(certVerify);
    }

    public void setBaseUrl(String baseUrl) {
        httpClient.config().baseUrl(baseUrl);
    }
}
