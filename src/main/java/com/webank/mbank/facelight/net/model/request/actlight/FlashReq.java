package com.webank.mbank.facelight.net.model.request.actlight;

import java.io.Serializable;

/**
 * What the live page gathered, sent as the compare request's JSON body: the live sequence and
 * actions the server chose, how many actions passed, the light check's data, and the best image
 * (Base64 JPEG) with its landmarks and checksum.
 */
public class FlashReq implements Serializable {
    public String liveSequences;
    public String activityTypes;
    public int actionsPassed;
    public String reflectData;
    public String bestImage;
    public float[] bestImageXys;
    public String checksum;
}
