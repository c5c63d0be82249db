package com.renvalia.app.thirdpart.Unionpay;

/** A pay gateway request for WeChat / mini-program orders; its JSON text is the POST entity. */
public class WXRequest {
    public String divisionFlag;
    public String instMid;
    public String merOrderId;
    public String mid;
    public String msgId;
    public String msgSrc;
    public String msgType;
    public String platformAmount;
    public String requestTimestamp;
    public String secureTransaction;
    public String sign;
    public String signType;
    public String srcReserve;
    public String subAppId;
    public String subOrders;
    public String tid;
    public String totalAmount;
    public String tradeType;

    /** JSON object of the fields that are set. */
    @Override
    public String toString() {
        return PostonRequest.toJson(this);
    }
}
