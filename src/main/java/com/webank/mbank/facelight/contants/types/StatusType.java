/*
 * Integer status codes 0 to 8, from DEFAULT and PREVIEW through FINDFACE, PREPARE, LIVECHECK and
 * UPLOAD to OUTOFTIME, ERROR and FINISHED.
 */
package com.webank.mbank.facelight.contants.types;

public class StatusType {
    public static final int DEFAULT = 0;
    public static final int PREVIEW = 1;
    public static final int FINDFACE = 2;
    public static final int PREPARE = 3;
    public static final int LIVECHECK = 4;
    public static final int UPLOAD = 5;
    public static final int OUTOFTIME = 6;
    public static final int ERROR = 7;
    public static final int FINISHED = 8;
}
