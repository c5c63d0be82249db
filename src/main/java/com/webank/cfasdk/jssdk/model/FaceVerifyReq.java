/*
 * Request payload for a face verification call that adds a video flag and a nested group of extra
 * parameters to the appid, ticket, callback and activity of the base request. No setters are
 * declared for these fields, so they are only filled from outside, for example by reflective JSON
 * deserialization like the Gson mapping the base class is annotated for.
 */
package com.webank.cfasdk.jssdk.model;

public class FaceVerifyReq extends JsSdkBaseReq {

    private boolean videoFlag;


    private ExtParams extParams;

    /**
     * isFromH5 is kept as a String rather than a boolean, so whatever text arrives is passed on
     * unchanged.
     */
    public static class ExtParams {

        private String faceScene;
        private String ccifNo;
        private String isFromH5;

        public String getCcifNo() {
            return ccifNo;
        }

        public String getFaceScene() {
            return faceScene;
        }

        public String getIsFromH5() {
            return isFromH5;
        }

        @Override
        public String toString() {
            return "ExtParams{" +
                    "faceScene='" + faceScene + '\'' +
                    ", ccifNo='" + ccifNo + '\'' +
                    ", isFromH5='" + isFromH5 + '\'' +
                    '}';
        }
    }

    public ExtParams getExtParams() {
        return extParams;
    }

    public boolean isVideoFlag() {
        return videoFlag;
    }

    @Override
    public String toString() {
        // Prints only this class's own fields; the appid and jsTicket from the base class do not
        // appear.
        return "FaceVerifyReq{" +
                "videoFlag=" + videoFlag +
                ", extParams=" + extParams +
                '}';
    }
}
