/*
 * Integer codes 1 to 3 for silent, action and light.
 */
package com.webank.mbank.facelight.contants.types;

public class LiveType {
    public static final int SILENT = 1;
    public static final int ACT = 2;
    public static final int LIGHT = 3;
}
