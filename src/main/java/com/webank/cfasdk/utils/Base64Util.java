package com.webank.cfasdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (one line, as it goes into JSON and is signed) and the text-to-bytes steps of the SDK's
 * wire crypto.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decodeSign(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * The bytes of the text (UTF-8): the random keys are made of hex characters and are used as
     * they are, 16 characters giving a 16-byte key.
     */
    public static byte[] hexToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** null becomes "". */
    public static String prepareText(String text) {
        return text == null ? "" : text;
    }

    /** Undoes org.json's escaping of '/'. */
    public static String normalizeText(String text) {
        return text.replace("\\/", "/");
    }
}
