/*
 * Converts between bytes and Base64 text using Android's NO_WRAP flag, so encoded output has no
 * line breaks. Both methods build their String results with the platform default charset.
 */
package com.renvalia.app.util;

import android.util.Base64;

public class Base64Util {

    public static String encodeNOWRAP(byte[] data) {
        byte[] encodeToBase64 = Base64.encode(data,Base64.NO_WRAP);
        return new String(encodeToBase64);
    }

    public static String decodeNOWRAP(byte[] bytes) {
        // Android's decoder throws IllegalArgumentException on malformed Base64 input.
        byte[] decodeFromBase64 = Base64.decode(bytes,Base64.NO_WRAP);
        return new String(decodeFromBase64);
    }
}
