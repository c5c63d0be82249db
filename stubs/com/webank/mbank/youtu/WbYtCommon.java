/*
 * Stand-in for the maker's YouTu licence library (com.webank.mbank.youtu, a native library, not
 * served). The licence check stays in force: the stand-in holds no key of the maker's to verify a
 * licence with, so it accepts none (every licence is reported invalid).
 */
package com.webank.mbank.youtu;

public class WbYtCommon {
    /** 0 for a valid licence; -1: the licence could not be verified. */
    public static int initAuth(String keyLicence) {
        return -1;
    }
}
