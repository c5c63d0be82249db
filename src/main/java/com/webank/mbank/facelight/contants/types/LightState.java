/*
 * Integer codes 0 to 3 for wait, reflect, detect delay and end.
 */
package com.webank.mbank.facelight.contants.types;

public class LightState {
    public static final int STATE_WAIT = 0;
    public static final int STATE_REFLECT = 1;
    public static final int STATE_DETECT_DELAY = 2;
    public static final int STATE_END = 3;
}
