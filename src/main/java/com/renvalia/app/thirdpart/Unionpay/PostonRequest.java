package com.renvalia.app.thirdpart.Unionpay;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/** A pay gateway request (POS-style orders); its JSON text is the POST entity. */
public class PostonRequest {
    public String instMid;
    public String merOrderId;
    public String merchantUserId;
    public String mid;
    public String mobile;
    public String msgId;
    public String msgSrc;
    public String msgType;
    public String orderSource;
    public String requestTimestamp;
    public String secureTransaction;
    public String sign;
    public String signType;
    public String srcReserve;
    public String tid;
    public String totalAmount;
    public String tradeType;

    /** JSON object of the fields that are set. */
    @Override
    public String toString() {
        return toJson(this);
    }

    /** JSON object of a request's public fields that are set (also WXRequest's text). */
    static String toJson(Object request) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : request.getClass().getFields()) {
                Object value = field.get(request);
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
