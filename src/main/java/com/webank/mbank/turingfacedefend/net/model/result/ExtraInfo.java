/*
 * Holds client environment details that arrive nested inside TuringDeviceResult and can be printed
 * for logs.
 */
package com.webank.mbank.turingfacedefend.net.model.result;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
    public String appVersion;
    public String sdkBuildno;
    public String clientIP;
    public String model;
    public String packageName;
    public String networkType;
    public String brand;
    public String systemVersion;
    public String platform;

    @Override
    public String toString() {
        // Every field is wrapped in single quotes, so an unset value shows as 'null' rather than
        // as an empty slot. Because TuringDeviceResult.toString embeds this text, the device
        // result log line includes it.
        return "ExtraInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", sdkBuildno='" + sdkBuildno + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", model='" + model + '\'' +
                ", packageName='" + packageName + '\'' +
                ", networkType='" + networkType + '\'' +
                ", brand='" + brand + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
