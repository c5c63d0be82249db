/*
 * Randomly reorders the characters of a password and returns the reordered text Base64-encoded
 * without line breaks.
 */
package com.renvalia.app.util;

import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PwdUtils {
    public static String handlePwd(final String password) {
        // Splitting on the empty pattern gives one string per character. Arrays.asList stays
        // backed by that array, so shuffle reorders it in place.
        final String[] split = password.split("");
        final List<String> stringList = Arrays.asList(split);
        Collections.shuffle(stringList);
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : stringList) {
            stringBuilder.append(s);
        }

        // For example, "abc" shuffled to "cab" encodes to "Y2Fi". The same input can give
        // different output on each call.
        byte[] bytes = Base64.encode(stringBuilder.toString().getBytes(), Base64.NO_WRAP);
        return new String(bytes);
    }

}
