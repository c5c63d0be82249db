/*
 * JSON body for both camera risk requests, each public field becoming a key.
 */
package com.webank.mbank.turingfacedefend.net.model.request;

public class TuringCamRequestParam {
    public String bizScene;
    public String productCode;
    public String req;
    public String riskId;

}
