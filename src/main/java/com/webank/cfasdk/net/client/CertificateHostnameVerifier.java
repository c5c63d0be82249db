/*
 * Supplies a HostnameVerifier that first requires the requested hostname to equal the session's
 * peer host. For hosts ending in the pinned suffix, it accepts the connection only if the peer's
 * leaf certificate matches one of the base64 certificates from CfaSDKConfig. Every other host
 * falls back to the platform's default verifier. The lambda delegates to a static method, so the
 * singleton holds no state and the same check applies wherever the verifier is installed, such as
 * ApiClient's builder.
 */
package com.webank.cfasdk.net.client;

import android.util.Base64;

import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.utils.SystemUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CertificateHostnameVerifier  {

    private static final Singleton<CertificateHostnameVerifier> instance = new Singleton<CertificateHostnameVerifier>() {
        @Override
        protected CertificateHostnameVerifier create() {
            return new CertificateHostnameVerifier();
        }
    };

    public static CertificateHostnameVerifier getInstance() {
        return instance.get();
    }

    public HostnameVerifier getHostnameVerifier() {
        return (String hostname, SSLSession session) ->
                CertificateHostnameVerifier.verifyPeer(hostname, session);
    }

    private CertificateHostnameVerifier(){
    }

    private static boolean verifyPeer(String hostname, SSLSession session) {
        //hostname 判断
        if (!hostname.equals(session.getPeerHost())) {
            // A mismatch between the requested name and the session's peer host is rejected at
            // once, before any certificate work.
            return false;
        }
        // pinned domain suffix check
        if (hostname.endsWith(".cfa-service.example")) {
            // The outer catch turns any failure into a rejection, for example an empty peer chain
            // or a peer key that is not RSA.
            try {
                // Only the first certificate of the peer chain is compared against the configured
                // list.
                X509Certificate serviceCert = (X509Certificate) session.getPeerCertificates()[0];
                List<String> certs = CfaSDKConfig.get().getHttpsCerts();
                // With no configured certificates, a pinned host is always rejected.
                if (certs == null || certs.size() == 0) {
                    return false;
                }

                for (int i = 0; i < certs.size(); i++) {
                    ByteArrayInputStream inputStream = null;
                    Certificate certificate;
                    try {
                        // Each entry is base64-decoded with Base64.DEFAULT and parsed as X.509.
                        // The stream is closed on both the success and the failure path, and an
                        // entry that fails to parse is skipped.
                        inputStream = new ByteArrayInputStream(Base64.decode(certs.get(i), Base64.DEFAULT));
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        certificate = cf.generateCertificate(inputStream);
                        SystemUtil.closeQuietly(inputStream);
                    } catch (Exception e) {
                        // an unreadable configured certificate is skipped
                        SystemUtil.closeQuietly(inputStream);
                        continue;
                    }
                    // A match needs full certificate equality and also equal RSA keys. The key
                    // check compares the hex form of the encoded key, then the modulus, then the
                    // public exponent.
                    boolean equalSrc = serviceCert.equals(certificate);
                    RSAPublicKey publicKeySrc = (RSAPublicKey) serviceCert.getPublicKey();
                    RSAPublicKey publicKeyDest = (RSAPublicKey) certificate.getPublicKey();
                    String publicKeySrcString = new BigInteger(1, publicKeySrc.getEncoded()).toString(16);
                    String publicKeyDestString = new BigInteger(1, publicKeyDest.getEncoded()).toString(16);
                    boolean equalPub = publicKeySrcString.equals(publicKeyDestString)
                            && publicKeySrc.getModulus().equals(publicKeyDest.getModulus())
                            && publicKeySrc.getPublicExponent().equals(publicKeyDest.getPublicExponent());

                    if (equalSrc && equalPub) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // Reaching here means no configured certificate matched, so the pinned host is
            // rejected.
            return false;
        }
        // other hosts get the platform's hostname check
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }



}
