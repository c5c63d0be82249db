/*
 * Integer codes 1 to 3: shake head, blink, open mouth.
 */
package com.webank.mbank.facelight.contants.types;

public class ActType {
    public static final int SHAKE_HEAD = 1;
    public static final int BLINK = 2;
    public static final int OPEN_MOUTH = 3;
}
