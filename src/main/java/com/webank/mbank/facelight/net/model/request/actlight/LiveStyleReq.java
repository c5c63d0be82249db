package com.webank.mbank.facelight.net.model.request.actlight;

/** The light check's style request: the light sensor's reading and the check's own data. */
public class LiveStyleReq {
    public float lux;
    public Object data;

    public LiveStyleReq(float lux, Object data) {
        this.lux = lux;
        this.data = data;
    }
}
