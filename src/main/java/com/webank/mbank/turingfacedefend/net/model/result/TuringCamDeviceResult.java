/*
 * Result payload of the camera device reply. Its toString prints ret without quotes, while riskTag
 * and params are quoted.
 */
package com.webank.mbank.turingfacedefend.net.model.result;

import java.io.Serializable;

public class TuringCamDeviceResult implements Serializable {
    public String params;
    public String ret;
    public String riskTag;

    @Override
    public String toString() {
        return "TuringCamDeviceResult{" +
                "ret=" + ret +
                ", riskTag='" + riskTag + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
