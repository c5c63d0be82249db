/*
 * Wraps an unwrapped certificate string into PEM text, and computes a SHA-1 hex digest of a
 * certificate's public key from PEM text. The output of toPemCertificate is the form
 * getCertFingerprint expects, since that method parses its input as an X.509 certificate.
 */
package com.webank.mbank.turingfacedefend.util;

import android.text.TextUtils;

import com.webank.normal.tools.WLogger;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class HttpsCertUtils {

    /**
     * 将服务器证书字符串转换成pem格式
     */
    public static String toPemCertificate(String certStr)
    {
        // Null or empty input yields an empty string rather than a PEM frame with no body.
        if (TextUtils.isEmpty(certStr))
        {
            return "";
        }

        final int chunk_size = 64;

        int len = certStr.length();
        String subStr;


        int offset = 0;
        String certPemStr = "-----BEGIN CERTIFICATE-----\n";

        // Emits full 64-character lines; for example, a 150-character input gives two lines here,
        // with offset ending at 128.
        while (offset + chunk_size <= len){
            subStr  = certStr.substring(offset,offset+chunk_size);
            subStr = certStr.substring(offset,offset+chunk_size);
            certPemStr = certPemStr + subStr + "\n";
            offset = offset + chunk_size;
        }

        // The remainder goes on its own final line: for 150 characters, 150 % 64 = 22, so
        // characters 128 to 149 form the third line. A length that is a multiple of 64 adds
        // nothing here.
        int left_len = len%chunk_size;
        if (left_len > 0){
            subStr  = certStr.substring(len - left_len,len);
            certPemStr = certPemStr + subStr +"\n";
        }

        certPemStr = certPemStr + "-----END CERTIFICATE-----";

        WLogger.d("HttpsCertUtils", "getCertificate Certificate=" + certPemStr);

        return certPemStr;
    }

    /**
     *
     * 函数说明：通过pem格式的证书字符串获取证书公钥的SHA1指纹
     *
     */
    public static String getCertFingerprint(String certificate) {
        try {
                CertificateFactory cf = null;
                cf = CertificateFactory.getInstance("X.509");
                // 证书签名
                X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
                // The first digest covers the whole encoded certificate and is only logged.
                // Calling digest() resets the instance, so it can be reused below.
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                sha1.update(c.getEncoded());
                byte[] digest = sha1.digest();
                WLogger.d("HttpsCertUtils", "getFingerPrint 证书签名= " + HexUtils.toHexString(digest));
                // publicKey证书公钥签名
                byte[] publicKey = sha1.digest(c.getPublicKey().getEncoded());
                WLogger.d("HttpsCertUtils", "getFingerPrint 证书公钥签名= " + HexUtils.toHexString(publicKey));
                return HexUtils.toHexString(publicKey);

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Any failure, including a null certificate that throws on getBytes, ends here with a null
        // result.
        return null;
    }
}
