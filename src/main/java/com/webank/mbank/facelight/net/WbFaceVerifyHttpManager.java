/*
 * Owns one shared WeOkHttp client for the face verification SDK, created once through getInstance
 * and set up with timeouts and WebView cookies. initPins turns certificates from
 * WbFaceVerifyConfig into SHA-1 public-key pins. It adds either the built-in pins or the error
 * pins and loads the result for the SDK host pattern. Each request method passes this same client
 * to a static requestExec helper. The pins, base URL, log level and certificate-verification flag
 * set here therefore apply to every request those helpers send.
 */
package com.webank.mbank.facelight.net;

import com.webank.mbank.turingfacedefend.util.HexUtils;

import android.content.Context;
import android.text.TextUtils;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.net.model.EncryptCompareRequest;
import okio.ByteString;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.NetNormal;
import com.webank.normal.tools.WLogger;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

public class WbFaceVerifyHttpManager {
    private static final String TAG = "WbFaceVerifyHttpManager";
    private WeOkHttp weOkHttp;

    /**
     * Built-in pins written as hex SHA-1 digests. initPins decodes each to bytes and stores it as
     * "sha1/" plus base64, so a 40-digit hex entry becomes 20 bytes and a 28-character base64
     * string.
     */
    private static String[] pins = {
            "5C438E80CF03EEA4F6CFC95F0327E446792D227B",
            "4537470FC8EC6645FAD50679A42FD489BBD093D7",
            "F68AE5DD0DD348586C062269EA4874068C6ACBE8",
            "2a20a9c220ecb0b1dd713342e3e40440d622f6e8",
    };

    //保存一组错误的证书Pin列表
    private static String[] pins_error = {
            "958819b2d1a9b8e382ad569b78681ac93e64df93",
    };


    /**
     * 使用时，只需要调用该方法，我们会根据用户传入的证书列表，以及内置的证书，生成一组证书pin值加载到okhttp中，无需重复设置
     */
    public void initPins() {
        // Logged only, so the pins already in the client can be compared with the final list
        // logged at the end.
        String normalPinString = weOkHttp.config().pinListToString();
        WLogger.d(TAG, "pins from normal:\n" + normalPinString);

        LinkedList<String> pinList = new LinkedList<>();
        pinList.clear();

        // Certificates are read when this runs, so any set in WbFaceVerifyConfig afterwards are
        // not pinned until initPins is called again.
        String[] certs = WbFaceVerifyConfig.getInstance().getCert();
        if (certs != null) {
            WLogger.d(TAG, "certs.length=" + certs.length);
            for (int i = 0; i < certs.length; i++) {
                String tempCert = certs[i];
                // wrap the base64 body into PEM lines of 64 characters
                String certificate;
                // Example with 150 characters: the loop emits [0,64) and [64,128), stops when end
                // would be 192, then rest 22 adds [128,150). With 128 characters rest is 0 and no
                // tail line is added.
                if (!TextUtils.isEmpty(tempCert)) {
                    int length = tempCert.length();
                    String pem = "-----BEGIN CERTIFICATE-----\n";
                    int start = 0;
                    while (true) {
                        int end = start + 64;
                        if (end > length) {
                            break;
                        }
                        tempCert.substring(start, end);
                        pem = pem + tempCert.substring(start, end) + "\n";
                        start = end;
                    }
                    int rest = length % 64;
                    if (rest > 0) {
                        pem = pem + tempCert.substring(length - rest, length) + "\n";
                    }
                    certificate = pem + "-----END CERTIFICATE-----";
                    WLogger.d("HttpsCertUtils", "getCertificate Certificate=" + certificate);
                } else {
                    // An empty certificate makes generateCertificate throw below, so that entry is
                    // skipped instead of the whole method failing.
                    certificate = "";
                }
                // the pin is the SHA1 of the certificate's public key
                String temp;
                try {
                    X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                    messageDigest.update(x509Certificate.getEncoded());
                    WLogger.d("HttpsCertUtils", "getFingerPrint \u8bc1\u4e66\u7b7e\u540d= " + HexUtils.toHexString(messageDigest.digest()));
                    // The digest() call on the line above resets the MessageDigest, so this hashes
                    // the encoded public key on its own, and that hash becomes the pin.
                    byte[] publicKeyDigest = messageDigest.digest(x509Certificate.getPublicKey().getEncoded());
                    WLogger.d("HttpsCertUtils", "getFingerPrint \u8bc1\u4e66\u516c\u94a5\u7b7e\u540d= " + HexUtils.toHexString(publicKeyDigest));
                    temp = HexUtils.toHexString(publicKeyDigest);
                } catch (Exception e) {
                    e.printStackTrace();
                    temp = null;
                }
                if (!TextUtils.isEmpty(temp)) {
                    WLogger.d(TAG, "i=" + i + ",temp=" + temp);
                    // Converts the hex digest into the "sha1/<base64>" form used for every pin
                    // added to the config.
                    pinList.add("sha1/" + ByteString.decodeHex(temp).base64());
                }
            }
        } else {
            WLogger.e(TAG, "certs is null!");
        }

        WLogger.d(TAG, "finish outsider pinList=" + pinList.toString());

        //加载错误的Pins证书列表
        if (WbFaceVerifyConfig.getInstance().isTestLoadingInvaildCer()) {
            // In test mode the built-in pins are not added. The list holds the caller certificate
            // pins plus pins_error, and clearPin4Host is called for the host before they are
            // added.
            WLogger.w(TAG, "NOW TEST Loading Invaild Cer!");
            for (int i = 0; i < pins_error.length; i++) {
                String pin = pins_error[i];
                pinList.add("sha1/" + ByteString.decodeHex(pin).base64());
            }
            WLogger.d(TAG, "error pinList=" + pinList.toString());

            String[] finalPins = pinList.toArray(new String[pinList.size()]);
            weOkHttp.config().clearPin4Host("**.facesdk.example");
            weOkHttp.config().addPin4Host("**.facesdk.example", finalPins);
        } else {
            // In normal mode the built-in pins are appended after any caller certificate pins, and
            // they are added without a prior clearPin4Host call.
            for (int i = 0; i < pins.length; i++) {
                String pin = pins[i];
                pinList.add("sha1/" + ByteString.decodeHex(pin).base64());
            }
            WLogger.d(TAG, "finish loading local pinList=" + pinList.toString());
            String[] finalPins = pinList.toArray(new String[pinList.size()]);
            weOkHttp.config().addPin4Host("**.facesdk.example", finalPins);
        }

        String finalPinString = weOkHttp.config().pinListToString();
        // Logs the verification flag next to the resulting pin list so both can be checked
        // together.
        WLogger.d(TAG, isCertVerify() + "，final pins:\n" + finalPinString);
    }

    /**
     * Private, so only getInstance builds the client. It is named for the SDK, scoped to the host
     * pattern and given the same value for all three timeouts, and the context feeds WebView
     * cookie handling.
     */
    private WbFaceVerifyHttpManager(Context context) {
        weOkHttp = NetNormal.config().create("WbFaceLightSdk", "**.facesdk.example");
        weOkHttp.config()
                .timeout(14, 14, 14)
                .cookieWebView(context);
    }

    /**
     * volatile so that the unlocked null check in getInstance sees a fully constructed manager
     * once it is published.
     */
    private static volatile WbFaceVerifyHttpManager wbFaceVerifyHttpManager = null;

    /**
     * The lock is taken only while no instance exists. The context from the first successful call
     * is the one kept, and contexts passed later are ignored.
     */
    public static WbFaceVerifyHttpManager getInstance(Context context) {
        if (null == wbFaceVerifyHttpManager) {
            synchronized (WbFaceVerifyHttpManager.class) {
                if (null == wbFaceVerifyHttpManager) {
                    wbFaceVerifyHttpManager = new WbFaceVerifyHttpManager(context);
                }
            }
        }
        return wbFaceVerifyHttpManager;
    }

    /**
     * Request methods add no logic of their own: the caller's URL and parameters go with the
     * shared client to requestExec, and the result arrives on the callback.
     */
    public void getCfaFaceFlashResource(String requestUrl, GetFaceFlashResourceCfa.RequestParam requestParam,
                                        WeReq.Callback<GetFaceFlashResourceCfa.GetFlashResourceResponse> callback) {
        GetFaceFlashResourceCfa.requestExec(weOkHttp, requestUrl, requestParam, callback);
    }

    public void getCfaFaceResult(String requestUrl, GetFaceCompareResultLightCfa.RequestParam requestParam,
                                 String accessToken, String Sign,
                                 WeReq.Callback<GetFaceCompareResultLightCfa.GetResultReflectModeResponse> callback) {
        GetFaceCompareResultLightCfa.requestExec(weOkHttp, requestUrl, requestParam, accessToken, Sign, callback);
    }

    public void getHjFaceFlashResource(String requestUrl, GetFaceFlashResourceHj.RequestParam requestParam,
                                       WeReq.Callback<GetFaceFlashResourceHj.GetFlashResourceResponse> callback) {
        GetFaceFlashResourceHj.requestExec(weOkHttp, requestUrl, requestParam, callback);
    }

    public void getHjFaceResult(String requestUrl, GetFaceCompareResultLightHj.RequestParam requestParam,
                                String accessToken, String Sign,
                                WeReq.Callback<GetFaceCompareResultLightHj.GetResultReflectModeResponse> callback) {
        GetFaceCompareResultLightHj.requestExec(weOkHttp, requestUrl, requestParam, accessToken, Sign, callback);
    }

    public void getOutVisitFaceResult(EncryptCompareRequest encryptCompareRequest, String accessToken, String Sign,
                                      WeReq.Callback<GetFaceCompareResultEncryptMode.GetResultReflectModeResponse> callback) {
        // Unlike the other request methods, this path is fixed here rather than supplied by the
        // caller.
        GetFaceCompareResultEncryptMode.requestExec(weOkHttp,"/api/face/actionreflect_ds" , encryptCompareRequest, accessToken, Sign, callback);
    }


    //开关，用于确定是否校验证书
    public boolean isCertVerify() {
        // Reads the flag from the client config. setCertVerify writes it, and initPins logs it.
        return weOkHttp.config().isCertVerify();
    }

    public void setCertVerify(boolean certVerify) {
        weOkHttp.config().setCertVerify(certVerify);
    }

    public void setFaceNetLog(boolean isShow) {
        // true selects BODY-level logging and false selects NONE. Either way, messages go through
        // WLogger under the tag "WeHttp" with pretty printing and long strings cut.
        WeLog.Builder builder = new WeLog.Builder()
                .setLevel(isShow ? WeLog.Level.BODY : WeLog.Level.NONE)
                .setPrettyLog(true)
                .setCutLongStr(true)
                .setLogger(new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                })
                .setLogWithTag(true);
        weOkHttp.config().log(builder);
    }

    public void setFaceRequestBaseUrl(String baseUrl) {
        // Set on the shared client, so the base URL affects every later request made through this
        // manager.
        weOkHttp.config().baseUrl(baseUrl);
    }
}
