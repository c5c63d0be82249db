/*
 * Stand-in for the maker's YouTu licence library (com.webank.mbank.youtu.WbYtCommon), whose native
 * part can't be had. The licence check stays in force: the key licence must decrypt with the
 * licence public key (RSA/ECB/PKCS1, 128-byte blocks, the same key the face SDK reads the expiry
 * with), hold JSON, and carry an expiry "e" (milliseconds) still ahead. No key is made here, and
 * nothing passes the check but a licence that meets it.
 */
package com.webank.mbank.youtu;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class WbYtCommon {
    /** 0: the licence is good. */
    public static final int OK = 0;
    public static final int EMPTY = -1;
    public static final int NOT_DECRYPTABLE = -2;
    public static final int BAD_CONTENT = -3;
    public static final int EXPIRED = -4;

    private static final String LICENCE_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8em7eBPuYSd4GdfDi5YAT2Bw+"
            + "hoxXXoSjhwataqjm3LOia+ox1lvcQEQKTQz73brN5Y/yGH2rGSsB/DBSlQrZKNFO"
            + "nwI+/4gCjgzz/78D4jBOCkJb9ROeeveD27OwSnrWsvHdtsbM+73+CZlPTqaovj/s"
            + "pZwezrp3+Ys0S3p3YQIDAQAB";

    private WbYtCommon() {
    }

    public static int initAuth(String keyLicence) {
        if (keyLicence == null || keyLicence.trim().isEmpty()) {
            return EMPTY;
        }
        String content;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(LICENCE_KEY, Base64.DEFAULT)));
            byte[] data = Base64.decode(keyLicence, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += 128) {
                out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
            }
            content = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return NOT_DECRYPTABLE;
        }
        long expiry;
        try {
            expiry = Long.parseLong(new JSONObject(content).getString("e"));
        } catch (Exception e) {
            return BAD_CONTENT;
        }
        return expiry > System.currentTimeMillis() ? OK : EXPIRED;
    }
}
