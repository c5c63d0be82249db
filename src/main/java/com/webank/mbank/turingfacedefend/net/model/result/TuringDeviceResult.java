/*
 * Result payload of the device reply. It is Serializable together with its nested ExtraInfo. Since
 * timestamp is a primitive long, it holds 0 until a value is assigned.
 */
package com.webank.mbank.turingfacedefend.net.model.result;

import java.io.Serializable;

public class TuringDeviceResult implements Serializable{
        public String ret;
        public String riskTag;
        public String params;
        public String openid;
        public long   timestamp;
        public String feature;
        public ExtraInfo extraInfo;

        @Override
        public String toString() {
                // Prints null when extraInfo is missing.
                return "TuringDeviceResult{" +
                        "ret=" + ret +
                        ", riskTag='" + riskTag + '\'' +
                        ", params='" + params + '\'' +
                        ", openid='" + openid + '\'' +
                        ", timestamp=" + timestamp +
                        ", feature='" + feature + '\'' +
                        ", extraInfo=" + extraInfo +
                        '}';
        }
}
