/*
 * Fetches HTTPS certificates with a GET to a fixed host, using fixed query parameters. Each
 * certificate is checked against an RSA-signed SHA-1 digest, and those that pass are added to
 * CfaSDKConfig. fetch wraps the request in a Completable that completes on success, error and
 * cancel alike. apply passes the response through unchanged because it has no BaseRsp envelope.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.model.GetHttpsCertRsp;
import com.webank.cfasdk.utils.CryptoUtil;
import com.webank.cfasdk.utils.LogUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class GetHttpsCertApi extends ApiRequest<GetHttpsCertRsp, GetHttpsCertRsp> {

    public GetHttpsCertApi(Activity activity, final ResponseCallback<GetHttpsCertRsp> listener) {
        super(activity, listener);
        // A single attempt, and the request is marked as not cancelable.
        setRetryable(false);
        setCancelable(false);
    }

    /**
     * Keeps, in input order, the cerData of each certificate whose SHA-1 hex equals the digest
     * recovered from its signature with the embedded public key. The result may be empty.
     */
    private static List<String> extractValidCerts(List<GetHttpsCertRsp.Certificates> certificateList) {
        List<String> validCerts = new ArrayList<>();

        for (GetHttpsCertRsp.Certificates certificate : certificateList) {
            String cerData = certificate.getCerData();
            String cerSha1 = CryptoUtil.sha1Hex(cerData);

            // strip the SHA-1 DigestInfo prefix from the decrypted signature
            String signSha1 = CryptoUtil.rsaDecrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIrykJW6ZwuoO6J1ud2VkZWJkwtrU5JxExuxF41qDCngM3EusiK0O/QQ7OlLa1BW1vMvnhQXX5AI9jrzZ+ByalVDoG/kWB/yuBQo29YsN1mpXSgNc692ZkylHCvd60ekJOkV9RKJvQXqUJ8abUcLokOw5gJZIQW5RjBAgiUYjt9wIDAQAB",
                    certificate.getSignature(), true).replace("3021300906052b0e03021a05000414", "");
            // This is plain string equality, so both hex strings must match in letter case as well
            // as digits. Mismatches are logged and skipped.
            if (cerSha1.equals(signSha1)) {
                validCerts.add(cerData);
            } else {
                LogUtil.trace("GetHttpsCertApi.getValidCert()", "验签失败，" + "sha1=" + cerSha1 + "; signSha1=" + signSha1, null);
            }
        }
        return validCerts;
    }

    @Override
    public Observable<GetHttpsCertRsp> createObservable(Retrofit retrofit) {
        // Sent as URL query parameters through @QueryMap. HashMap does not fix their order in the
        // URL.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appName", "NORMAL");
        paramsMap.put("bundleId", "com.example.cfa");
        paramsMap.put("platform", "Android");
        paramsMap.put("version", "1.1");

        return retrofit.create(SdkApi.class).getHttpsCert(paramsMap);
    }

    /**
     * Nothing is requested until subscription, and each subscriber starts its own request through
     * ApiClient.
     */
    public static Completable fetch(final Activity activity) {
        return Completable.create(emitter -> fetchAndComplete(activity, emitter));
    }

    private static void fetchAndComplete(Activity activity, CompletableEmitter emitter) throws Exception {
        ApiClient.getInstance().request(
                new GetHttpsCertApi(activity, new ResponseCallback<GetHttpsCertRsp>() {
                    @Override
                    public void onSuccess(GetHttpsCertRsp rsp) {
                        GetHttpsCertRsp.Result rspRes = rsp.getResult();
                        // A null result, or a null or empty list, skips the config update but
                        // still completes.
                        if (rspRes != null) {
                            List<GetHttpsCertRsp.Certificates> certList = rspRes.getCertificates();
                            if (certList != null && !certList.isEmpty()) {
                                // Runs whenever the list is non-empty, even when every certificate
                                // fails verification and an empty list is passed.
                                CfaSDKConfig.get().addHttpsCert(extractValidCerts(certList));
                            }
                        }

                        LogUtil.trace("GetHttpsCertApi", "fetchGetHttpsCert[onNext]");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Runs the base callback handling first. The Completable then completes
                        // instead of erroring, so a failed fetch does not stop a chain that waits
                        // on it.
                        super.onError(e);
                        LogUtil.trace("GetHttpsCertApi", "fetchGetHttpsCert[onError]");
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        LogUtil.trace("GetHttpsCertApi", "fetchGetHttpsCert[onCancel]");
                        emitter.onComplete();
                    }
                })
        );
    }

    /**
     * Identity mapping: without a BaseRsp envelope, no response-code check applies.
     */
    @Override
    public GetHttpsCertRsp apply(GetHttpsCertRsp rsp) throws Exception {
        return rsp;
    }

    /**
     * A fixed host that ignores both the baseUrl field and CfaSDKConfig.
     */
    @Override
    public String getBaseUrl() {
        return "https://cic.example/";
    }
}
