/*
 * JSON body for the device risk request: the camera fields plus channel.
 */
package com.webank.mbank.turingfacedefend.net.model.request;

public class TuringDeviceRequestParam {
    public String bizScene;
    public String channel;
    public String productCode;
    public String req;
    public String riskId;
}
