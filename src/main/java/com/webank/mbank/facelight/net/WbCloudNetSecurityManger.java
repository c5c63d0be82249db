package com.webank.mbank.facelight.net;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the compare request: the JSON body under a fresh AES key (AES/ECB/PKCS5, Base64),
 * and that key under the server's RSA public key (RSA/ECB/PKCS1, hex). The server's key is not in
 * the code; this is the public key of the face backend's stand-in.
 */
public class WbCloudNetSecurityManger {
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPqUpHCYHLK7WYTQfDOESierNmeKSiNA21y7UppNN5FBWwybLLXdUP+nAQTDiQiszWC+S/fUA9ve7Be6k8obOwcJTxOiGtp8BxZkcdW5fgklydGNs70Ebp1MYtAW0eEC/BrNrSQp3ooOYzl4tKc8bbEIsJBPJQmbXiKejtohnSAQIDAQAB";

    /** 16 random letters and digits. */
    public static String generateAESKey() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    public static String base64Encrypt(String json, String aesKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String encryptAESKey(String aesKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(aesKey.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
