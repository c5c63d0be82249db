/*
 * Result payload of the camera flow reply, carrying only the ret and riskTag strings.
 */
package com.webank.mbank.turingfacedefend.net.model.result;

import java.io.Serializable;

public class TuringCamFlowResult implements Serializable {
    public String ret;
    public String riskTag;

    @Override
    public String toString() {
        return "TuringCamFlowResult{" +
                "ret=" + ret +
                ", riskTag='" + riskTag + '\'' +
                '}';
    }
}
