/*
 * Extends LoginParam with faceId, orderNo and wbClientGid strings, each with a plain getter and
 * setter; nothing is checked or defaulted, so unset fields read as null.
 */
package com.webank.mbank.facelight.net;

public class FaceLoginParam extends LoginParam {
    private String faceId;
    private String orderNo;
    private String wbClientGid;

    public String getFaceId() {
        return faceId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getWbClientGid() {
        return wbClientGid;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setWbClientGid(String wbClientGid) {
        this.wbClientGid = wbClientGid;
    }
}
