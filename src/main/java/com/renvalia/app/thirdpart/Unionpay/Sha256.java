/*
 * Hashes the text's UTF-8 bytes with SHA-256 and writes the 32-byte digest as 64 lowercase hex
 * characters, two per byte, in digest order.
 */
package com.renvalia.app.thirdpart.Unionpay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lowercase hex SHA-256 of a text's UTF-8 bytes (the pay gateway's signature). */
public class Sha256 {

    public static String getSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as "ff"
                // rather than as a negative number.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
