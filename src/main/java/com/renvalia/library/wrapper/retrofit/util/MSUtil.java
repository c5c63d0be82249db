/*
 * Answers whether a reference is non-null, and nothing more.
 */
package com.renvalia.library.wrapper.retrofit.util;

public class MSUtil {
    public static boolean checkObjNotNull(Object object) {
        return object != null;
    }
}
