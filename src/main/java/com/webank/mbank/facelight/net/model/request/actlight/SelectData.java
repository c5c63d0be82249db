package com.webank.mbank.facelight.net.model.request.actlight;

import java.io.Serializable;

/** The ambient light (lux) sent with the resource request; the server picks the light colours by it. */
public class SelectData implements Serializable {
    public float lux;

    public SelectData(float lux) {
        this.lux = lux;
    }
}
