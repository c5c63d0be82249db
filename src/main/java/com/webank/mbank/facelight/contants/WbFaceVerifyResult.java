/*
 * Mutable result of one face verification: a pass flag, a guide-finished flag, sequence and face
 * ids, two integer rates, messages, two upload flags, start and end time strings, a risk id, an
 * error and a list of Ret code-message pairs. Each field has a plain getter and setter with no
 * checks, so anything never set reads as false, zero or null. toString prints most fields for
 * logging.
 */
package com.webank.mbank.facelight.contants;

import java.util.ArrayList;

public class WbFaceVerifyResult {
    /**
     * Written only by setIsPass and read by isSuccess, so the setter's name does not match the
     * field's.
     */
    private boolean isSuccess;
    private boolean isFinishedGuide;
    private String bizSeqNo;
    private WbFaceVerifyError error;
    private int activeRate;
    private int highFaceRate;
    private String faceRateCode;
    private String checkMsg;
    private String faceArea;
    private String faceId;
    private boolean isUploadWbVideo;
    private boolean isUploadYtVideo;
    private String face_start_time;
    private String face_end_time;
    private String riskId;
    /**
     * Starts as an empty list, so a fresh result has no Ret entries and toString prints
     * retList=[].
     */
    private ArrayList<Ret> retList = new ArrayList<>();

    public boolean isFinishedGuide() {
        return isFinishedGuide;
    }

    public int getActiveRate() {
        return activeRate;
    }

    public int getHighFaceRate() {
        return highFaceRate;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public WbFaceVerifyError getError() {
        return error;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public String getFaceArea() {
        return faceArea;
    }

    public String getFaceRateCode() {
        return faceRateCode;
    }

    public String getFaceId() {
        return faceId;
    }

    public boolean isUploadWbVideo() {
        return isUploadWbVideo;
    }

    public boolean isUploadYtVideo() {
        return isUploadYtVideo;
    }

    public String getFace_start_time() {
        return face_start_time;
    }

    public String getFace_end_time() {
        return face_end_time;
    }

    public void setUploadWbVideo(boolean uploadWbVideo) {
        isUploadWbVideo = uploadWbVideo;
    }

    public void setUploadYtVideo(boolean uploadYtVideo) {
        isUploadYtVideo = uploadYtVideo;
    }

    public void setFace_start_time(String face_start_time) {
        this.face_start_time = face_start_time;
    }

    public void setFaceArea(String faceArea) {
        this.faceArea = faceArea;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }

    public void setFaceRateCode(String faceRateCode) {
        this.faceRateCode = faceRateCode;
    }

    public void setActiveRate(int activeRate) {
        this.activeRate = activeRate;
    }

    public void setHighFaceRate(int highFaceRate) {
        this.highFaceRate = highFaceRate;
    }

    /**
     * Sets isSuccess; there is no setIsSuccess, so this is the only way to mark the result as
     * passed.
     */
    public void setIsPass(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setIsFinishedGuide(boolean isFinishedGuide) {
        this.isFinishedGuide = isFinishedGuide;
    }

    public void setError(WbFaceVerifyError error) {
        this.error = error;
    }

    public String getBizSeqNo() {
        return bizSeqNo;
    }

    public void setBizSeqNo(String bizSeqNo) {
        this.bizSeqNo = bizSeqNo;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }


    public void setFace_end_time(String face_end_time) {
        this.face_end_time = face_end_time;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public String getRiskId() {
        return riskId;
    }

    /**
     * Returns the stored list itself, so callers can add Ret entries to it directly.
     */
    public ArrayList<Ret> getRetList() {
        return retList;
    }

    /**
     * Replaces the list outright; passing null makes getRetList return null and toString print
     * retList=null.
     */
    public void setRetList(ArrayList<Ret> retList) {
        this.retList = retList;
    }

    /**
     * A code and message pair, both set in the constructor and changeable later through the
     * setters.
     */
    public static class Ret {
        private String retCode;
        private String retMessage;

        public Ret(String retCode, String retMessage) {
            this.retCode = retCode;
            this.retMessage = retMessage;
        }

        public String getRetCode() {
            return retCode;
        }

        public String getRetMessage() {
            return retMessage;
        }

        public void setRetCode(String retCode) {
            this.retCode = retCode;
        }

        public void setRetMessage(String retMessage) {
            this.retMessage = retMessage;
        }

        /**
         * With code 0 and message ok this yields retCode: 0;retMessage: ok; and the trailing
         * semicolon and space sit before the list's own comma separator.
         */
        @Override
        public String toString() {
            return "retCode: " + getRetCode() + ";retMessage: " + getRetMessage() + "; ";
        }
    }

    /**
     * String fields are wrapped in single quotes, and a null one prints as 'null'; error and
     * retList use their own toString, and riskId is not printed.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WbFaceVerifyResult{");
        sb.append("isSuccess=").append(isSuccess);
        sb.append(", isFinishedGuide=").append(isFinishedGuide);
        sb.append(", bizSeqNo='").append(bizSeqNo).append('\'');
        sb.append(", error=").append(error);
        sb.append(", activeRate=").append(activeRate);
        sb.append(", highFaceRate=").append(highFaceRate);
        sb.append(", faceRateCode='").append(faceRateCode).append('\'');
        sb.append(", checkMsg='").append(checkMsg).append('\'');
        sb.append(", faceArea='").append(faceArea).append('\'');
        sb.append(", faceId='").append(faceId).append('\'');
        sb.append(", isUploadWbVideo=").append(isUploadWbVideo);
        sb.append(", isUploadYtVideo=").append(isUploadYtVideo);
        sb.append(", face_start_time='").append(face_start_time).append('\'');
        sb.append(", face_end_time='").append(face_end_time).append('\'');
        sb.append(", retList=").append(retList);
        sb.append('}');
        return sb.toString();
    }
}
