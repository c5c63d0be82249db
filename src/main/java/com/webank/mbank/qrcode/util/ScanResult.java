/*
 * Holds a scan's decoded text and, optionally, an array of result points, both exposed through
 * getters.
 */
package com.webank.mbank.qrcode.util;

import android.graphics.PointF;

public class ScanResult {

    String result;
    PointF[] resultPoints;

    public ScanResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public ScanResult(String result, PointF[] resultPoints) {
        this.result = result;
        this.resultPoints = resultPoints;
    }

    /**
     * Null when the object came from the text-only constructor.
     */
    public PointF[] getResultPoints() {
        return resultPoints;
    }
}
