/*
 * Stand-in for the freight location-reporting SDK (a reporting service that can't be had here):
 * it keeps what it is given and reaches no server.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list);
}
