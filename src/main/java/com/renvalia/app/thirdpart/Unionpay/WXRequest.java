package com.renvalia.app.thirdpart.Unionpay;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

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
        JSONObject json = new JSONObject();
        try {
            for (Field field : getClass().getFields()) {
                Object value = field.get(this);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
