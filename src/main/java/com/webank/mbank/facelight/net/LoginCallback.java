/*
 * Receives a login outcome: success carries no data, and failure carries an error code and a
 * message.
 */
package com.webank.mbank.facelight.net;

/**
 * 登录结果
 */
public interface LoginCallback {

    @SuppressWarnings("unused")
    void onSuccess();

    @SuppressWarnings("unused")
    void onFailure(String errCode, String errMsg);
}
